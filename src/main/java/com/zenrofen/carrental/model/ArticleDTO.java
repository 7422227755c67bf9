/*
 * An article as the server sends it, with every field kept as text. Dates and view counts stay
 * strings and are never parsed here. Unlike most models in this package it is not Serializable.
 */
package com.zenrofen.carrental.model;

/**
 * A travel note or activity. content is HTML, shown when there is no link.
 */
public class ArticleDTO {
	private String title;
	private String content;
	/**
	 * link and img are plain strings; nothing here checks that they are URLs.
	 */
	private String link;
	private String img;
	/**
	 * Kept as text rather than a Date, so sorting or formatting needs a parse first, unlike
	 * TicketDTO.expirydate.
	 */
	private String addedDate;
	private String summary;
	private String author;
	private String views;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}
}
