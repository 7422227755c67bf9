/*
 * The id and name are fixed at construction and there are no setters, so a group cannot change
 * after it is built.
 */
package com.zenrofen.carrental.model;

/**
 * A car group, one tab of the car list.
 */
public class CarGroup {
	private String groupId;
	private String groupName;

	public CarGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
