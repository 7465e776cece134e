/*
 * Holds the constants shared across screens; the only one is the list of Facebook permissions
 * requested at login.
 */
package com.raltetor.photobox;

public class Constants {
	/**
	 * The Facebook permissions asked for at login: the union of the lists in LoginActivity,
	 * MyPagesLoginActivity and FriendsLoginActivity.
	 */
	public static final String[] permissions = { "offline_access", "user_likes", "user_photos",
			"friends_photos", "friends_likes", "photo_upload", "read_stream",
			"publish_stream", "publish_checkins", "user_about_me" };
}
