/*
 * Holds one photo tag, filled through the constructor. All fields stay public and textual, so
 * turning the position into numbers is left to the callers.
 */
package com.raltetor.photobox.datastruct;

/**
 * A tag on a photo. pointX and pointY are the "x" and "y" of the Graph API, percentages of the
 * photo's width and height, kept as text.
 */
public class Tag {
	public String tagId;
	public String name;
	public String pointX;
	public String pointY;
	public String createdTime;

	public Tag(String id, String name, String x, String y, String createdTime){
		this.tagId = id;
		this.name = name;
		this.pointX = x;
		this.pointY = y;
		this.createdTime = createdTime;
	}

	public String getId() {
		return tagId;
	}

	public String getName() {
		return name;
	}
}
