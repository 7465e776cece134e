/*
 * Holds a user's id, name, picture URL, link and email, built by hand or from a JSON object.
 */
package com.raltetor.photobox.datastruct;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser {
	public String id;
	public String name;
	public String link;
	public String picURL;
	public Integer index;
	public Drawable headImg;
	public String email;

	public FacebookUser(){ 
		
	}

	/**
	 * Email is set only here. The JSON constructor never reads email or link.
	 */
	public FacebookUser(String id, String name, String picURL, String email){
		this.id = id;
		this.name = name;
		this.picURL = picURL;
		this.email = email;
	}

	public FacebookUser(JSONObject jobj){
		try {
			
			// "id" is required. If it is missing, the exception is printed and name and picURL
			// stay null.
			this.id = jobj.getString("id");
			// A missing or JSON-null name and picture become null rather than aborting the parse.
			if(!jobj.isNull("name") ){
				this.name = jobj.getString("name");
			}else{
				this.name = null;
			}
			if(!jobj.isNull("picture")){
				this.picURL = jobj.getString("picture");
			}else{
				this.picURL = null;
			}
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}   
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}
	
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
