/*
 * Static helpers that hand text to another app. They use either a generic ACTION_SEND share of
 * plain text or an ACTION_SENDTO with a mailto: URI, which resolves to mail apps. The Activity
 * overloads start the app for a result with REQUEST_SEND_EMAIL, so the caller's onActivityResult
 * can recognise the return. The Context overloads start it without expecting a result.
 */
package com.raltetor.photobox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtil {
	
	/**
	 * Request code passed to startActivityForResult by the Activity variants.
	 */
	public static final int REQUEST_SEND_EMAIL = 90;

    public static void sendEmail(Context context, String messageBody) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        intent.setType("text/plain");

        // There is no try/catch here, so if no app handles the intent, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }
    
    /**
     * Sets the same extras as the array-taking sendEmail overload, but starts the app for a
     * result.
     */
    public static void sendEmailTo(Activity context, String[] emailTo, String subject, String messageBody) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, emailTo);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        intent.setType("text/plain");

        context.startActivityForResult(intent, REQUEST_SEND_EMAIL);
    }
    
    public static void sendEmail(Context context, String[] emailTo, String subject, String messageBody) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, emailTo);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        intent.setType("text/plain");

        context.startActivity(intent);
    }

    public static void sendEmailTo(Context context, String[] emailTo, String subject) {
        // Any failure to start, such as no mail app being installed, is caught and only logged, so
        // the caller gets no signal.
        try {
            Uri uri = Uri.parse("mailto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_EMAIL, emailTo);
            context.startActivity(it);
        } catch (Exception e) {
            android.util.Log.e("email", "email is wrong");
        }
    }

    public static void sendEmailTo_2(Activity context, String[] emailTo, String subject, String messageBody) {
        try {
            Uri uri = Uri.parse("mailto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_EMAIL, emailTo);
            it.putExtra(Intent.EXTRA_TEXT, messageBody);
            context.startActivityForResult(it, REQUEST_SEND_EMAIL);
        } catch (Exception e) {
            android.util.Log.e("email", "email is wrong");
        }
    }

}
