/*
 * Holds one comment, with the message and author name shortened for display.
 */
package com.raltetor.photobox.datastruct;

public class Comment {
	public String id;
	public String from_name;
	public String from_id;
	public String message;
	public String createdTime;
	
	
	public Comment(String id, String from_name, String from_id, String message, String createdTime){
		this.id = id;
		this.from_name = from_name;
		this.from_id = from_id;
		this.message = message;
		// A message over 60 characters keeps its first 60 plus "..." (63 in all), and a name over
		// 18 keeps 18 plus "...". A null message or name throws NullPointerException.
		if(this.message.length()>60){
			this.message = this.message.substring(0, 60)+"...";
		}
		if(this.from_name.length()>18){
			this.from_name = this.from_name.substring(0, 18)+"...";
		}
		this.createdTime = createdTime;
	}
}
