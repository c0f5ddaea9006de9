// Stand-in for the Branch SDK's Branch class (the real SDK only talks to Branch's servers: see README).
// A link carries its channel, tags and params in its query; opening it hands the params back.
package io.branch.referral;

import android.content.Context;
import android.net.Uri;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
	private static Branch instance;

	public interface BranchReferralInitListener {
		void onInitFinished(JSONObject referringParams, BranchError error);
	}

	public interface BranchLinkCreateListener {
		void onLinkCreate(String url, BranchError error);
	}

	public static synchronized Branch getInstance(Context context) {
		if (instance == null) {
			instance = new Branch();
		}
		return instance;
	}

	public void initSession(BranchReferralInitListener callback) {
		initSession(callback, null);
	}

	public void initSession(BranchReferralInitListener callback, Uri link) {
		JSONObject params = new JSONObject();
		try {
			if (link != null && link.getQueryParameter("params") != null) {
				params = new JSONObject(link.getQueryParameter("params"));
			}
		} catch (JSONException e) {
			// a link whose params can't be read carries none
		}
		// Error is always null here; the SDK passes a BranchError when init fails.
		callback.onInitFinished(params, null);
	}

	public void getReferralUrl(Collection<String> tags, String channel, JSONObject params, BranchLinkCreateListener callback) {
		String url = new Uri.Builder().scheme("https").authority("branch.example").path("/r")
				.appendQueryParameter("channel", channel)
				.appendQueryParameter("tags", String.join(",", tags))
				.appendQueryParameter("params", params.toString()).build().toString();
		callback.onLinkCreate(url, null);
	}
}
