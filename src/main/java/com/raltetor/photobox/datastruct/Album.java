/*
 * Holds one album's metadata, filled from a JSON object or set by hand. The JSON constructor
 * checks each key separately and sets its field to null when the key is missing or JSON null. The
 * exception is count, which falls back to "0". A JSONException, for example a "from" object
 * without "id" or "name", is only printed. Parsing stops there, so every field after the failing
 * one stays null.
 */
package com.raltetor.photobox.datastruct;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class Album {
	Long id;
	public Boolean isRecentAlbum;
	public String albumId;
	public String name;
	public String count;
	public String cover_photo;
	public Integer index;
	public Boolean isTaggedAlbum;
	public String ownerId;
	public String ownerName;
	public Drawable coverImg;
	public Bitmap coverBitmapImg;
    /**
     * Three states: true, false, or null when the JSON had no can_upload.
     */
    public Boolean can_upload;	
    public String albumType;
    public String desc;
    public String createdTime;
    public String updatedTime;
    
    
    public Album(){}
    
    public Album(JSONObject jobj){
    	try {
			
			if(!jobj.isNull("id")){ 
				this.albumId          = jobj.getString("id");  
			}else{
				this.albumId          = null; 
			}
			if(!jobj.isNull("name")){ 
				this.name             = jobj.getString("name");  
			}else{
				this.name             = null; 
			}
			if(!jobj.isNull("from")){
				JSONObject  from      = jobj.getJSONObject("from");
				// Both "id" and "name" are required inside "from". A missing one throws and ends
				// parsing before cover_photo and later keys are read.
				this.ownerId          = from.getString("id");
				this.ownerName        = from.getString("name");
			}else{ 
				this.ownerId          = null;  
				this.ownerName        = null; 
			}
			if(!jobj.isNull("cover_photo")){
				this.cover_photo      = jobj.getString("cover_photo");      
			}else{ 
				this.cover_photo      = null;  
			}
			if(!jobj.isNull("count")){ 
				this.count            = jobj.getString("count");
			}else{ 
				// Unlike the other fields, a missing count becomes "0" instead of null.
				this.count            = "0";
			}
			if(!jobj.isNull("can_upload")){
				// The value is read as a string and compared with "true", so JSON true and the
				// string "true" both give true, and anything else gives false.
				this.can_upload       = jobj.getString("can_upload").equals("true");
 			} else{ 
				this.can_upload       = null;
			}
			if(!jobj.isNull("type")){ 
				this.albumType        = jobj.getString("type");
			}else{
				this.albumType 		   = null;
			}
			if(!jobj.isNull("description")){
				this.desc             = jobj.getString("description");
			}else { 
				this.desc              	= null;
			}
			if(!jobj.isNull("created_time")){
				this.createdTime      = jobj.getString("created_time"); 
			}else{ 
				this.createdTime      = null;
			}
			if(!jobj.isNull("updated_time")){
				this.updatedTime      = jobj.getString("updated_time");
			}else{ 
				this.updatedTime      = null;
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}   
    }
    
    @SuppressWarnings("unused")
	public Album(String id, String name, String count, String cover_photo, Bitmap coverBitmapImg){
        this.albumId = id; 
        this.name = name;
        this.count = count; 
        this.cover_photo = cover_photo;
        this.coverBitmapImg = coverBitmapImg;
    }
    
    public String getId() {
        return albumId;
    }
    
    public void setId(String id) {
        this.albumId = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getCount() {
        return count;
    }
    
    public void setCount(String count) {
        this.count = count;
    }
    
    /**
     * Returns the raw cover_photo string exactly as it was given.
     */
    public String getCover_photoID() {
        return cover_photo; 
    }
    
    public void setCover_photoID(String cover_photo) {
        this.cover_photo = cover_photo;
    }
    
    public Bitmap getAlbumCover() {
    	return coverBitmapImg;
    }
    
    public void SetAlbumCover(Bitmap BitmapImg) {
    	this.coverBitmapImg = BitmapImg;
    }
    
    public String getUpdatedTime(){
    	return updatedTime;
    }
    
    public void setUpdatedTime(String updatedTime){
    	this.updatedTime = updatedTime;
    }
    
}
