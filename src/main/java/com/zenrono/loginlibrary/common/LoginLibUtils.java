/*
 * Helpers around server calls and the stored login. getDataFromWeb encodes parameters, sends them
 * by GET or POST and returns the response text, or an empty string once every try has failed.
 * getGroupId and forceLogout read and wipe the same preferences file that LoginTask writes, so all
 * three agree on whether a user is logged in.
 */
package com.zenrono.loginlibrary.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.NameValuePair;

public class LoginLibUtils {

	public String getDataFromWeb(Context context, String url, List<NameValuePair> params, int timeout, boolean get, int retries) {
		// retries counts extra attempts: retries 2 allows up to three tries, and a negative value
		// allows none, so the result is "".
		for (int tryNo = 0; tryNo <= retries; tryNo++) {
			try {
				StringBuilder query = new StringBuilder();
				for (NameValuePair pair : params) {
					// Each pair becomes name=value with & between pairs, both parts UTF-8
					// URL-encoded; userId 1 and name "a b" give userId=1&name=a+b.
					query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
							.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				if (!get) {
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(query.toString().getBytes("UTF-8"));
					out.close();
				}
				InputStream in = connection.getInputStream();
				// An HTTP error status makes getInputStream throw IOException, so it is retried
				// like a network failure.
				String response = new String(in.readAllBytes(), "UTF-8");
				in.close();
				return response;
			} catch (IOException e) {
				printException(e);
			}
		}
		return "";
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			// %032x restores leading zero digits that BigInteger drops, always giving 32 hex
			// characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getGroupId(Context context) {
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		return userLoginData == null ? 0 : userLoginData.getGroupId();
	}

	public static void forceLogout(Context context) {
		// clear() drops every key in the file, so LoginTask's load then returns null.
		context.getApplicationContext().getSharedPreferences(LoginTask.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static void printException(Exception e) {
		Log.e("LoginLibUtils", e.toString(), e);
	}

	public static void shareViaGmailFBWA(Context context, String subject, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		// NEW_TASK lets the chooser start from a non-Activity context such as the Application.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
