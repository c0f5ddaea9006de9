/*
 * Fetches announcement lists from the server in the background, keeps them in static fields shared
 * across the app, and reports results through broadcasts. Creating an instance starts the work at
 * once: the first constructor fetches either the group list or the mini-store list, and the second
 * marks group announcements as read. A fetch broadcasts NOTIFICATION_TASK_STARTED first, then
 * NOTIFICATION_RECEIVED or NOTIFICATION_RECEIVED_MINISTORE carrying either the parsed list under
 * "notificationList" or "error" set to 1. The static flags taskRunning and new*Available let other
 * code check progress and unread status.
 */
package com.zenrono.android.setupnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
	/**
	 * Set from the response's newAnnouncement field, and cleared when UpdateNotificationStatus
	 * gets "1".
	 */
	public static boolean newNotificationAvailable = false;
	public static boolean newMiniStoreNotificationAvailable = false;
	/**
	 * Each parse assigns a fresh list here rather than clearing the old one.
	 */
	public static ArrayList<BankPowerNotification> notificationList = new ArrayList<BankPowerNotification>();
	public static ArrayList<BankPowerNotification> miniStoreNotificationList = new ArrayList<BankPowerNotification>();
	/**
	 * Set on the UI thread before the fetch, and cleared when parsing broadcasts success and again
	 * in onPostExecute.
	 */
	public static boolean taskRunning = false;
	/**
	 * Chooses the endpoint, the request parameter, the target list, the new-announcement flag and
	 * the broadcast action.
	 */
	private boolean getMiniStoreNotifications = false;
	private Context context;

	public NotificationUtil(Context context,boolean getMiniStoreNotifications) {
		this.context = context;
		this.getMiniStoreNotifications = getMiniStoreNotifications;
		new GetNotification().execute();
	}
	
	/**
	 * Marks group announcements as read. The parameter order tells it apart from the fetch
	 * constructor.
	 */
	public NotificationUtil(boolean mark_all_read,Context context) {
		this.context = context;
		new UpdateNotificationStatus().execute();
	}
	
	
	/**
	 * 
	 *This class will get the notification list in async mode
	 *
	 */
	private class GetNotification extends AsyncTask<Void, Integer, Void> {
		String response = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskRunning = true;
			
			Intent instBroadCast = new Intent("NOTIFICATION_TASK_STARTED");
			context.sendBroadcast(instBroadCast);
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getNotificationList();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			taskRunning=false;
			super.onPostExecute(result);

		}

		/**
		 * This method will fetch the notification list from the server
		 * 
		 * @return status of the webservice call
		 */
		private boolean getNotificationList() {

			try {
				
				String url = "http://backend.studynest.example/mobile/user/getAnnouncementGroupData";
				if(getMiniStoreNotifications){
					url = "http://backend.studynest.example/mobile/user/getAnnouncementStoreData";
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				if(getMiniStoreNotifications){
					params.add(new BasicNameValuePair("storeId", "-54"));
				}else{
					// The group ID from LoginLibUtils is turned into a string by appending it to
					// "".
					params.add(new BasicNameValuePair("groupId",LoginLibUtils.getGroupId(context) + ""));
				}
				
				response = new LoginLibUtils().getDataFromWeb(context,url, params, 3000, false, 1);

				// A null or empty response sends error=1 on the action that matches the mode, and
				// the method returns false.
				if (response == null) {
					Intent broadCastInstance = new Intent(
							"NOTIFICATION_RECEIVED");
					if(getMiniStoreNotifications){
						broadCastInstance = new Intent(
							"NOTIFICATION_RECEIVED_MINISTORE");
						broadCastInstance.putExtra("error", 1);
					}else{
						broadCastInstance.putExtra("error", 1);
					}
					context.sendBroadcast(broadCastInstance);

					return false;

				}else if (response.length() == 0) {
					Intent broadCastInstance = new Intent(
							"NOTIFICATION_RECEIVED");
					if(getMiniStoreNotifications){
						broadCastInstance = new Intent(
							"NOTIFICATION_RECEIVED_MINISTORE");
						broadCastInstance.putExtra("error", 1);
					}else{
						broadCastInstance.putExtra("error", 1);
					}
					context.sendBroadcast(broadCastInstance);
					return false;
				}else if(JsonParser.parseFailedUser(response, (Activity)context)){				
					LoginLibUtils.forceLogout(context);
					return false;
				}else{
					
					parseResponse(response);
					return true;
				}

			} catch (Exception ex) {
				// Any other exception is only logged, so listeners get no result broadcast.
				LoginLibUtils.printException(ex);
			}

			return false;

		}

		/**
		 * this method will parse json reponse and saves notification list
		 * to static variables
		 * 
		 * @param response
		 *            json response
		 */
		private void parseResponse(String response) {

			// The target list is replaced before parsing, so a failure leaves it empty or partly
			// filled.
			if(getMiniStoreNotifications){
				miniStoreNotificationList = new ArrayList<BankPowerNotification>();
			}else{
				notificationList = new ArrayList<BankPowerNotification>();
			}
			try {
				JSONObject notificationJsonObject = new JSONObject(response);
				// Without newAnnouncement, or without announcements, nothing is broadcast and the
				// list stays empty.
				if (notificationJsonObject.has("newAnnouncement")) {
					if (notificationJsonObject.getString(
							"newAnnouncement").equalsIgnoreCase("YES")) {
						if(getMiniStoreNotifications){
							newMiniStoreNotificationAvailable = true;
						}else{
							newNotificationAvailable = true;
						}
						
					}
					else{
						if(getMiniStoreNotifications){
							newMiniStoreNotificationAvailable = false;
						}else{
							newNotificationAvailable = false;
						}
					}
					if (notificationJsonObject.has("announcements")) {
						JSONArray notificationsArray = notificationJsonObject
								.getJSONArray("announcements");

						for (int item = 0; item < notificationsArray.length(); item++) {
							BankPowerNotification bankPowerNotification = new BankPowerNotification();
							// Each entry is added to the list before its fields are read, so an
							// error partway through leaves a partly filled entry in the list.
							if(getMiniStoreNotifications){
								miniStoreNotificationList.add(bankPowerNotification);
							}else{
								notificationList.add(bankPowerNotification);
							}	
							JSONObject notificationObj = notificationsArray.getJSONObject(item);
							
							if (notificationObj.has("id")) {
								bankPowerNotification.setId(notificationObj.getInt("id"));
							}
							if (notificationObj.has("isLive")) {
								bankPowerNotification.setLive(notificationObj.getString("isLive"));
							}
							if (notificationObj.has("liveDate")) {
							}
							if (notificationObj.has("type")) {
								bankPowerNotification.setType(notificationObj.getString("type"));
							}
							if (notificationObj.has("link")) {
								bankPowerNotification.setLink(notificationObj.getString("link"));
							}
							if (notificationObj.has("assetId")) {
								bankPowerNotification.setAssetId(notificationObj.getInt("assetId"));
							}
							
							if (notificationObj.has("announcementHTML")) {
								bankPowerNotification.setTitle(notificationObj.getString("announcementHTML"));
							}
							
						}

						taskRunning = false;
						Intent broadCastInstance = new Intent(
								"NOTIFICATION_RECEIVED");
						if(getMiniStoreNotifications){
							broadCastInstance = new Intent(
									"NOTIFICATION_RECEIVED_MINISTORE");							
							broadCastInstance.putExtra("notificationList", miniStoreNotificationList);
						}else{
							broadCastInstance.putExtra("notificationList", notificationList);
						}
						
						context.sendBroadcast(broadCastInstance);

						
						
					}

				}
			} catch (JSONException ex) {
				LoginLibUtils.printException(ex);
				// A malformed response sends error=1 on the action that matches the mode.
				Intent broadCastInstance = new Intent(getMiniStoreNotifications ? "NOTIFICATION_RECEIVED_MINISTORE" : "NOTIFICATION_RECEIVED");
				broadCastInstance.putExtra("error", 1);
				context.sendBroadcast(broadCastInstance);

			}

		}

	}

	private class UpdateNotificationStatus extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("groupId",LoginLibUtils.getGroupId(context) + ""));
			String url = "http://backend.studynest.example/mobile/user/updateAnnouncementStatus";
			// Only the group flag is cleared; newMiniStoreNotificationAvailable is left unchanged.
			if (new LoginLibUtils().getDataFromWeb(context, url, params, 3000, false, 1).equalsIgnoreCase("1")) {
				newNotificationAvailable = false;
			}
			return null;
		}

	}

	
}
