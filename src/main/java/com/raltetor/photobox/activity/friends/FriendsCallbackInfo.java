/*
 * Holds an integer tag ID together with a bitmap image.
 */
package com.raltetor.photobox.activity.friends;

import android.graphics.Bitmap;

class FriendsCallbackInfo {
	Integer tagID;
	Bitmap imageDrawable;
}
