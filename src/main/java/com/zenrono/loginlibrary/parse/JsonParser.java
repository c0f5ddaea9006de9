/*
 * Returns true only for a JSON object whose status equals "failed" in any letter case; text that
 * cannot be parsed gives false.
 */
package com.zenrono.loginlibrary.parse;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static boolean parseFailedUser(String response, Activity activity) {
		try {
			return new JSONObject(response).optString("status").equalsIgnoreCase("failed");
		} catch (JSONException e) {
			return false;
		}
	}
}
