/*
 * Three strings for one picture: where the image is, the url it links to and a title. None is
 * checked or parsed here, so any of them may be null.
 */
package com.zenrofen.carrental.model;

/**
 * A picture (splash or banner) with the page it links to.
 */
public class PicDTO {
	private String img;
	private String url;
	private String title;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
