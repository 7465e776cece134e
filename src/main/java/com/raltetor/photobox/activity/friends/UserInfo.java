/*
 * Holds one friend's ID, name, photo URL and display name, built from a GraphUserInfo or a
 * FacebookUser and ordered case-insensitively by user_name_order.
 */
package com.raltetor.photobox.activity.friends;

import android.graphics.Bitmap;

import com.raltetor.photobox.datastruct.FacebookUser;

class UserInfo implements Comparable<UserInfo>{
	boolean has_photoed=false;
	String user_name,user_id,user_photo_url,user_name_order;
	Bitmap bHead=null;
	String user_name_show;
	
	public UserInfo() {
	}
	
	public UserInfo(GraphUserInfo g) {
		user_id=g.user_id;
		user_name=g.user_name;
		user_photo_url=g.user_photo_url;
		user_name_show=null;
		// Names of 18 or more characters keep their first 18 and gain "...": a 20-character name
		// becomes 21 characters, and an 18-character one also gets the suffix.
		if (g.user_name.length()>=18) user_name_show=user_name.substring(0,18)+"...";
		else user_name_show=g.user_name;
		
	}
	
	public UserInfo(FacebookUser fb) {
		user_id=fb.getId();
		user_name=fb.getName();
		user_photo_url=fb.getPicURL();
		// Unlike the GraphUserInfo path, a non-null URL marks the photo as available.
		if (user_photo_url!=null) has_photoed=true;
		if (user_name.length()>=18) user_name_show=user_name.substring(0,18)+"...";
		else user_name_show=user_name;
		
	}

	@Override
	public int compareTo(UserInfo another) {
		// user_name_order must be set first, as FriendsList.orderName does before sorting.
		int res=user_name_order.compareToIgnoreCase(another.user_name_order);
		return res;
	}
	
}
