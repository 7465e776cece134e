/*
 * Stores a liked item's id, name, category, access token and creation time, plus a cover bitmap
 * attached later through SetLikeCover. The JSON constructor requires "id" and treats the other
 * keys as optional, setting each to null when it is missing or JSON null. A JSONException is
 * printed and stops parsing, so the fields after it stay null.
 */
package com.raltetor.photobox.datastruct;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Like {
    public String id;
    public String name;
    public String category;
    public String access_token;
    public String createdTime;
    /**
     * No constructor sets this; only SetLikeCover does.
     */
    public Bitmap coverBitmapImg;

    public Like(JSONObject jobj){
        try {
        	// "id" is read first, so if it is missing the exception skips every optional key and
        	// the whole object stays null.
        	this.id = jobj.getString("id");
 
        	if(!jobj.isNull("name")){
        		this.name = jobj.getString("name");
        	}else{ 
        		this.name = null;
        	}
        	if(!jobj.isNull("category")){
        		this.category = jobj.getString("category");
        	}else{  
        		this.category = null;
        	}
        	if(!jobj.isNull("access_token")){
        		this.access_token = jobj.getString("access_token");
        	}else {
        		this.access_token = null;
        	}
        	if(!jobj.isNull("created_time")){
        		this.createdTime = jobj.getString("created_time");
        	}else{ 
        		this.createdTime = null;
        	}
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
 
    }
    
    @SuppressWarnings("unused")
	public Like(String id, String name, String category, String created_time, String access_token){
        this.id = id;
        this.name = name;
        this.category = category;
        this.createdTime = created_time;
        this.access_token = access_token;
    }
    public Like(){}
    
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
    
    public String getCategory() {
        return category;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public String getCreatedTime() {
        return createdTime; 
    }
    
    /**
     * Writes the same createdTime field that getCreatedTime returns.
     */
    public void setCreated_time(String createdTime) {
        this.createdTime = createdTime;
    }
    
    public Bitmap getLikeCover() {
    	return coverBitmapImg;
    }
    
    public void SetLikeCover(Bitmap BitmapImg) {
    	this.coverBitmapImg = BitmapImg;
    }
}
