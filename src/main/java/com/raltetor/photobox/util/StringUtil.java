/*
 * Static checks on user-entered text: emptiness, digits only, comma-separated email lists, length
 * bounds and the presence of listed special characters.
 */
package com.raltetor.photobox.util;

public class StringUtil {
	public static boolean isEmpty(String text) {
		// Null counts as empty, and so does whitespace-only text.
		return text == null || "".equals(text.trim());
	}

	public static boolean isAllNum(String text) {
		// The * quantifier lets the empty string pass; a null text throws NullPointerException.
		String regMsg = "^[0-9]*$";
		return text.matches(regMsg);
	}

	public static boolean validateEmail(String text) {
		boolean result = false;
		if (text == null || text.length() < 1) {
			return result;
		} else {
			String[] msgStrings = text.split(",");
			for (int i = 0; i < msgStrings.length; i++) {
				String regMsgString = "^[A-Za-z0-9][\\w\\-\\.]{0,63}@([\\w\\-]+\\.)+[\\w]{2,}$";
				if (!msgStrings[i].matches(regMsgString)) {
					return result;
				}
			}
			return true;
		}
	}

	public static boolean validatePwdLength(String text) {
		boolean result = true;
		final int count = text.length();
		// Accepts 2 to 15 characters inclusive.
		if (count < 2 || count > 15) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	public static boolean validateInfoLength(String text) {
		return text.length() >= 2;

	}

	public static boolean validateContainBank(String text) {
		boolean result = false;
		// True only when the text contains a space and is otherwise all whitespace: "  " gives
		// true, but "" and "\t" give false.
		int i = text.indexOf(" ");
		if (i >= 0) {
			if (text.trim().length() == 0) {
				result = true;
			}
		} 
		return result;
	}

	public static boolean validataSpecailChar(String text) {
		boolean result = false;
		String[] charStrings = { "@", "%", "*", "#", "$", "&", "~", "!", "-",
				".", "^", "+", "!" };
		for (int i = 0; i < charStrings.length; i++) {
			int j = text.indexOf(charStrings[i]);
			if(j>=0){
				return true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first listed character found, in list order rather than text order, or null if
	 * none is found; "a#b@" returns "@".
	 */
	public static String isValidStrign(String text){
		String wrongChar = null;
		String[] charStrings = { "@", "%", "*", "#", "$", "&", "~", "!" };
		for (int i = 0; i < charStrings.length; i++) {
			int j = text.indexOf(charStrings[i]);
			if(j>=0){
				wrongChar=charStrings[i];
				break;
			}
		}
		return wrongChar;
	}

}
