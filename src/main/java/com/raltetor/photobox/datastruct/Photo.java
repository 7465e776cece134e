/*
 * Holds one photo's ids, URLs, times, owner, tags and likes. It can be filled from a JSON object,
 * copied from another Photo or set by hand. The JSON constructor starts with empty tag and like
 * lists and fills them from the "data" array under "tags" and "likes". When either key is missing
 * or null, that list becomes null, so callers must handle both null and empty. A JSONException is
 * only printed; it leaves later fields null but keeps the tags or likes already added. Likes here
 * use the nested Photo.Like type, which holds only id and name.
 */
package com.raltetor.photobox.datastruct;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.raltetor.photobox.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
	public String photoId;
	public String name;
	public String pictureURL;
	public String sourceURL;
	public String albumId;
	public String createdTime;
	public String updatedTime;
	public String fromName;  
	public String fromID;
	public String desc;
	public String photoSize;
	public List<Tag> tag;
	public Drawable img;
	/**
	 * loadedFlag, index, img and photo are not filled by the JSON or copy constructors, only by
	 * setters or by the constructor taking a Bitmap.
	 */
	public Boolean loadedFlag; 
	public Integer index;
	public Bitmap photo;
	public List<Like> like;
	
	public Photo(){}
	
	/**
	 * The tag and like lists stay null when a photo is built this way.
	 */
	public Photo(String id, String albumId, String desc, Bitmap photo){
		this.photoId = id; 
		this.albumId = albumId; 
		this.desc = desc; 
		this.photo = photo;
	}
	
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing Photo. If "name" is
	 * missing, id is kept and name stays null.
	 */
	public class Like {
		public String id;
	    public String name;
	    public Like(JSONObject jobj){
	    	try {
			
				this.id = jobj.getString("id");  
				this.name  = jobj.getString("name"); 
				
			} catch (JSONException e) { 
				e.printStackTrace();
			} 
	    } 
	}
	
	public Photo(JSONObject jobj){
		// The lists are created before the try block, so a missing "id" leaves them empty rather
		// than null.
		this.like = new ArrayList<Like>();
		this.tag = new ArrayList<Tag>();
		try {
		    this.photoId = jobj.getString("id"); 
			if(!jobj.isNull("name") ){
				this.name = jobj.getString("name");
			}else{
				this.name = null;
			}
			if(!jobj.isNull("picture")){
				this.pictureURL = jobj.getString("picture");
			}else{
				this.pictureURL = null;
			}
			
			if(!jobj.isNull("source")){
				this.sourceURL = jobj.getString("source");
			}else{
				this.sourceURL = null;
			}
			
			if(!jobj.isNull("created_time")){
				this.createdTime = jobj.getString("created_time"); 
			}else{ 
				this.createdTime = null;
			}
			if(!jobj.isNull("updated_time")){
				this.updatedTime = jobj.getString("updated_time");
			}else{ 
				this.updatedTime = null;
			}
			// With no else branch, fromID and fromName simply stay null when "from" is absent.
			if(!jobj.isNull("from")){
			   JSONObject PhotoFrom     = jobj.getJSONObject("from");
			   this.fromID              = PhotoFrom.getString("id");
			   this.fromName            = PhotoFrom.getString("name"); 
			}
			
			if(!jobj.isNull("tags")){
				JSONObject PhotoTags = jobj.getJSONObject("tags");
				JSONArray array = PhotoTags.getJSONArray("data");
				int arraylen = 0;
				if(array != null){
					arraylen = array.length();
				}
				for(int i = 0; i < arraylen; i++){
					JSONObject ja = array.getJSONObject(i); 
					String tagId          = ja.getString("id");
	                String tagName        = ja.getString("name");
	                // All five tag keys are required, and x and y are kept as strings. One missing
	                // key aborts the loop and everything after it, likes included.
	                String pointX         = ja.getString("x"); 
	                String pointY         = ja.getString("y");  
	                String createdTime    = ja.getString("created_time");  
	                Tag tag				  = new Tag(tagId, tagName, pointX, pointY, createdTime);
	                this.tag.add(tag);
				}
			}else{
				// This replaces the empty list built above, so getTag returns null rather than an
				// empty list.
				this.tag = null;
			}
			
			if(!jobj.isNull("likes")){
				JSONObject PhotoLikes = jobj.getJSONObject("likes");
				JSONArray array = PhotoLikes.getJSONArray("data");
				int arraylen = 0;
				if(array != null){
					arraylen = array.length();
				}
				for(int i = 0; i < arraylen; i++){
					JSONObject ja = array.getJSONObject(i);
					// Each entry is parsed by the nested Like, so only its id and name are kept.
					Like like				  = new Like(ja); 
	                this.like.add(like);
				}
			}else{
				this.like = null;
			}
			
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}   
	}
	
	/**
	 * Copies only the id, name and the two URLs. Times, owner, tags, likes and images are left
	 * null.
	 */
	public Photo(Photo p){
		this.photoId = p.photoId;
		this.name = p.name;
		this.pictureURL = p.pictureURL;
		this.sourceURL = p.sourceURL;
	}
	
	public String getId() {
		return photoId;
	}
	
	public void setId(String id) {
		this.photoId = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getPictureURL() {
		return pictureURL; 
	}
	
	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}
	
	public String getSourceURL() {
		return sourceURL; 
	}
	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}
	
	public String getCreatedTime(){
		return createdTime;
	}
	
	public void setCreatedTime(String createdTime){
		this.createdTime = createdTime;
	}
	
	public String getUpdatedTime(){
		return updatedTime;
	}
	
	public void setUpdatedTime(String updatedTime){
		this.updatedTime = updatedTime;
	}
	
	public String getFromID(){
		return this.fromID;
	}
	
	public void setFromID(String fromID){
		this.fromID = fromID;
	}
	
	public String getFromName(){
		return this.fromName;
	}
	
	public void setFromName(String fromName){
		this.fromName = fromName;
	}
	
	public List<Tag> getTag() {
		return tag;
	}
	
	public void setTag(List<Tag> tag) {
		this.tag = tag;
	}
	
	public Integer getIndex(){
		return index;
	}
	
	public void setIndex(Integer index){
		this.index = index;
	}
	
	public Boolean getLoadedFlag(){
		return loadedFlag;
	}
	
	public void setLoadedFlag(Boolean loadedFlag){
		this.loadedFlag = loadedFlag;
	}
	
	public Drawable getImg(){
		return img;
	}
	
	public void setImg(Drawable img){
		this.img = img;
	}
	
	public List<Like> getLike() {
		return like; 
	}
	
	public void setLike(List<Like> like) {
		this.like = like;
	}
	
	// Falls back to 0 when photoSize is missing or not a number
	public int getPhotoSize(){
		// For example, "1024" gives 1024, while "12.5" or null throws inside parseInt, is logged,
		// and gives 0.
		int photolen = 0;
		try{
		  photolen =    Integer.parseInt(photoSize);
		}catch(Exception e){
			Log.e(0x0009, "class Photo getPhotoSize():Integer.parseInt(photoSize) Error!"+e.getMessage()+" "+e.toString());
		}   
		return photolen;
		 
	}
	
}
