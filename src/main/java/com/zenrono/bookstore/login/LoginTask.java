/*
 * Saves and loads the logged-in user's name, id and group id in one private SharedPreferences file
 * under fixed keys. A load returns null when no login is stored.
 */
package com.zenrono.bookstore.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginTask {
	public static final String PREFS = "bookStoreUserLoginData";

	public static UserLoginData getBookStoreUserLoginData(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Only userName decides whether a login exists; the other two keys fall back to "" and 0
		// if absent.
		if (!sp.contains("userName")) {
			return null;
		}
		return new UserLoginData(sp.getString("userName", ""), sp.getString("userId", ""), sp.getInt("groupId", 0));
	}

	public static void putBookStoreUserLoginData(Context context, UserLoginData userLoginData) {
		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("userName", userLoginData.getUserName());
		editor.putString("userId", userLoginData.getUserId());
		editor.putInt("groupId", userLoginData.getGroupId());
		// commit() writes synchronously, so a load right after sees the new values.
		editor.commit();
	}
}
