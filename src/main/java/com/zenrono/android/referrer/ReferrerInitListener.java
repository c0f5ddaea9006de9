/*
 * Branch session callback that records who referred this install and then syncs. When the link
 * parameters contain isReferrer, it copies userName, userId (also as referrerId) and deviceId into
 * a ReferrerTO and stores it through putReferrerDetails, which keeps only the first referrer.
 * Whether or not a referrer arrived, it then asks ReferralUtil to send any unsynced referrer and
 * referee records.
 */
package com.zenrono.android.referrer;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

final class ReferrerInitListener implements Branch.BranchReferralInitListener {
	Context context;
	
	ReferrerInitListener(Context context){
		this.context = context;
	}
	
	@Override
	public void onInitFinished(JSONObject referringParams, BranchError error) {
 		try {
 			if(referringParams.has("isReferrer")){
 				ReferrerTO referrerTO = new ReferrerTO();
				// Fields absent from the parameters stay at ReferrerTO's defaults.
				if(referringParams.has("userName")){
 					referrerTO.setUserName(referringParams.getString("userName"));
 				}
 				
 				if(referringParams.has("userId")){
 					referrerTO.setUserId(referringParams.getString("userId"));
 					referrerTO.setReferrerId(referringParams.getString("userId"));
 				}
 				
 				if(referringParams.has("deviceId")){
 					referrerTO.setDeviceId(referringParams.getString("deviceId"));
 				}
 				
 				/**putReferrer details*/
 				ReferralUtil.putReferrerDetails(context, referrerTO);
 			
 			}
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
 		
 		// These calls run even after a JSONException, so records stored in earlier sessions are
 		// still sent.
 		new ReferralUtil().sendReferrerDataToServer(context);
 		new ReferralUtil().sendRefereeDataToServer(context);
 		
	}

}
