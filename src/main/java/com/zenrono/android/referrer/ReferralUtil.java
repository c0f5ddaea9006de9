/*
 * Keeps referral state in private SharedPreferences: one file for the referrer whose link opened
 * the app, one for the referee, and one for generated links keyed by logged-in user name. Starting
 * a Branch session with ReferrerInitListener stores incoming referrer data and then calls the two
 * send methods. Those methods post any record not yet synced on a background task, and the task
 * sets isUpdatedOnServer when the server accepts it, so later calls skip that record.
 * generateReferalLink starts a session with ReferralLinkInitListener, which writes the new link
 * back through putReferalLink.
 */
package com.zenrono.android.referrer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralUtil {

	/**
	 * Missing keys read as empty strings and false, so an empty userName means no referee is
	 * stored. The referrer flag is always false, which makes SendReferrerTask send this record as
	 * type referee.
	 */
	public static ReferrerTO getRefereeDetails(final Context context){
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referee",Context.MODE_PRIVATE);
		ReferrerTO referrer = new ReferrerTO();
		referrer.setUserName(sp.getString("userName", ""));
		referrer.setUserId(sp.getString("userId", ""));
		referrer.setDeviceId(sp.getString("deviceId", ""));
		referrer.setUpdatedOnServer(sp.getBoolean("isUpdatedOnServer", false));
		referrer.setReferrer(false);
		
		return referrer;
	}
	
	/**
	 * Writes only when a referrer record already exists. It overwrites any earlier referee and
	 * resets the sync flag, so the new data is sent again.
	 */
	public static void putRefereeDetails(final Context context,ReferrerTO refereeTO){
		ReferrerTO refr = getReferrerDetails(context);
		if(refr!=null && refr.getUserName().length()!=0){
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referee",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", refereeTO.getUserName());
			editor.putString("userId", refereeTO.getUserId());
			editor.putString("deviceId", refereeTO.getDeviceId());
			editor.putBoolean("isUpdatedOnServer", false);
			editor.commit();
		}
	}
	
	/**
	 * Does nothing while no referee userName is stored, so a flag is never written for an empty
	 * record.
	 */
	public static void updateRefereeDetails(final Context context,boolean updatedOnServer){
		ReferrerTO refr = getRefereeDetails(context);
		if(refr!=null && refr.getUserName().length()!=0){
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referee",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();		
			editor.putBoolean("isUpdatedOnServer", updatedOnServer);
			editor.commit();
		}
	}
	
	
	public static ReferrerTO getReferrerDetails(final Context context){
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referrer",Context.MODE_PRIVATE);
		ReferrerTO referrer = new ReferrerTO();
		referrer.setUserName(sp.getString("userName", ""));
		referrer.setUserId(sp.getString("userId", ""));
		referrer.setDeviceId(sp.getString("deviceId", ""));
		referrer.setUpdatedOnServer(sp.getBoolean("isUpdatedOnServer", false));
		referrer.setReferrer(true);
		
		return referrer;
	}
	
	/**
	 * The first referrer wins: data is written only while no referrer userName is stored, so a
	 * later link cannot replace an earlier one. The sync flag starts false, so the next send call
	 * posts it.
	 */
	public static void putReferrerDetails(final Context context,ReferrerTO referrerTO){
		ReferrerTO refr = getReferrerDetails(context);
		if(refr==null || refr.getUserName().length()<=0){
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referrer",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", referrerTO.getUserName());
			editor.putString("userId", referrerTO.getUserId());
			editor.putString("deviceId", referrerTO.getDeviceId());
			editor.putBoolean("isUpdatedOnServer", false);
			editor.commit();
		}
	}
	
	public static void updateReferrerDetails(final Context context,boolean updatedOnServer){
		ReferrerTO refr = getReferrerDetails(context);
		if(refr!=null && refr.getUserName().length()!=0){
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referrer",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();		
			editor.putBoolean("isUpdatedOnServer", updatedOnServer);
			editor.commit();
		}
	}
	
	
	/**
	 * Needs a logged-in user with a non-null name. The isReferrer key in the payload is what
	 * ReferrerInitListener looks for on the device that opens the link, and deviceId is the
	 * Android ID. On a JSONException the error is logged and no link is requested.
	 */
	public static void generateReferalLink(final Context context){
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		if(userLoginData!=null && userLoginData.getUserName()!=null){
			try {
				JSONObject dataToInclude = new JSONObject();
				dataToInclude.put("isReferrer", true);
				dataToInclude.put("userName", userLoginData.getUserName());
				dataToInclude.put("userId", userLoginData.getUserId());
				dataToInclude.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				ArrayList<String> tags = new ArrayList<String>();
				tags.add("referral");
				Branch branch = Branch.getInstance(context);
				branch.initSession(new ReferralLinkInitListener(branch, tags, dataToInclude, context));
			} catch (JSONException e) {
				LoginLibUtils.printException(e);
			}
		}
	}
	
	
	/**
	 * The key is "referalLink_" plus the user name, so each user who logs in on the device keeps
	 * their own link. Returns "" when nobody is logged in or no link has been stored.
	 */
	public static String getReferalLink(Context context){
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		String link = "";
		if(userLoginData!=null && userLoginData.getUserName()!=null){			
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referalLink",Context.MODE_PRIVATE);
			link = sp.getString("referalLink_" + userLoginData.getUserName(),"");
		}
		return link;
	}
	
	public static void putReferalLink(Context context,String link){
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		if(userLoginData!=null && userLoginData.getUserName()!=null){			
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences("referalLink",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
			editor.putString("referalLink_" + userLoginData.getUserName(), link);
			editor.commit();
		}
	}
	
	
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The intent's data
	 * URI is passed so Branch can read the link that launched the activity.
	 */
	public static void initBranchSession(Context context){
		Branch.getInstance(context).initSession(new ReferrerInitListener(context), ((Activity)context).getIntent().getData());
	}
	
	public void sendReferrerDataToServer(final Context context){
		ReferrerTO referrerTO = getReferrerDetails(context);
		// Sends only when a referrer is stored and not yet marked as synced.
		if(referrerTO.getUserName().length()!=0 && !referrerTO.isUpdatedOnServer()){
			new SendReferrerTask(referrerTO, context).execute();
		}
	}
	
	public void sendRefereeDataToServer(final Context context){
		ReferrerTO refereeTO = getRefereeDetails(context);
		if(refereeTO.getUserName().length()!=0 && !refereeTO.isUpdatedOnServer()){
			// Attaches the stored referrer's userId. If no referrer is stored, this is the empty
			// string.
			refereeTO.setReferrerId(getReferrerDetails(context).getUserId());
			new SendReferrerTask(refereeTO, context).execute();
		}
	}
	
	
	/**
	 * A non-static inner class, so it can only be created from a ReferralUtil instance, as the two
	 * send methods do.
	 */
	private class SendReferrerTask extends AsyncTask<Void,Void,Void>{
		ReferrerTO referrerTO;
		Context context;
				
		
		public SendReferrerTask(ReferrerTO referrerTO, Context context) {
			super();
			this.referrerTO = referrerTO;
			this.context = context;
		}

		
		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("userName",referrerTO.getUserName()));
			params.add(new BasicNameValuePair("userId",referrerTO.getUserId()));
			params.add(new BasicNameValuePair("deviceId",referrerTO.getDeviceId()));
			// The hash is the MD5 of deviceId followed by userName; for example, deviceId "abc"
			// and userName "amy" hash the string "abcamy".
			String hash = LoginLibUtils.md5(referrerTO.getDeviceId() + referrerTO.getUserName());
			params.add(new BasicNameValuePair("hash",hash));
			params.add(new BasicNameValuePair("deviceId",referrerTO.getDeviceId()));
			String type="";
			// The type comes from the record's referrer flag, and only referee requests also carry
			// referrerId.
			if (referrerTO.isReferrer()) {
				type = "refferer";
				
			}else{
				type = "refferee";
				params.add(new BasicNameValuePair("referrerId",referrerTO.getReferrerId()));
			}
			
			params.add(new BasicNameValuePair("type",type));
			
			String url = "http://studynest.example/mobile/user/addMoneyToWallet";			
			
			String response = new LoginLibUtils().getDataFromWeb(context, url, params, 0, false,0);
			
			// "1" and "-1" both mean the server has the record
			if (response.equalsIgnoreCase("1") || response.equalsIgnoreCase("-1")) {
				if(referrerTO.isReferrer()){
					updateReferrerDetails(context, true);
				}else{
					updateRefereeDetails(context, true);
				}					
			}

			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
		}
	}
	
	
	
}
