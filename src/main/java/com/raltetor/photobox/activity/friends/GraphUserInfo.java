/*
 * Plain holder for a user's ID, name and photo URL, set by the three-argument constructor.
 */
package com.raltetor.photobox.activity.friends;

class GraphUserInfo {
	String user_name,user_id,user_photo_url;
	
	public GraphUserInfo() {
	}

	public GraphUserInfo(String u_id,String u_name,String u_purl) {
		user_id=u_id;
		user_name=u_name;
		user_photo_url=u_purl;
	}
}
