/*
 * Once a Branch session finishes starting, asks Branch for a referral URL built from the stored
 * tags and payload. If a URL comes back, it is saved for the logged-in user through
 * ReferralUtil.putReferalLink and offered to the user in a share prompt that includes it. The
 * constructor only keeps its arguments; all work happens in the callback.
 */
package com.zenrono.android.referrer;

import android.content.Context;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;

import org.json.JSONObject;

final class ReferralLinkInitListener implements
		Branch.BranchReferralInitListener {
	Context context;
	Branch branch;
	ArrayList tags;
	JSONObject dataToInclude;
	
	ReferralLinkInitListener(Branch branch,ArrayList tags,JSONObject dataToInclude,Context context){
		this.branch = branch;
		this.tags = tags;
		this.dataToInclude = dataToInclude;
		this.context = context;
	}
	
	@Override
	public void onInitFinished(JSONObject referringParams, BranchError error) {
		Log.e("SDK-initialized","hurray"+referringParams.toString());

		branch.getReferralUrl(tags, "facebook", dataToInclude, new Branch.BranchLinkCreateListener() {
	         @Override
	         public void onLinkCreate(String url, BranchError error) {
	             // A null URL means link creation failed, so nothing is saved and no share prompt
	             // opens.
	             if (url != null) {
	            	 ReferralUtil.putReferalLink(context, url);
	            	 
	            	 LoginLibUtils.shareViaGmailFBWA(context, "StudyNest App", "Learn from 100+ courses on StudyNest app. Download and get Rs.50/- in your wallet. " + url, "Refer & Win");
	             }
	         }
	     });
	}

}
