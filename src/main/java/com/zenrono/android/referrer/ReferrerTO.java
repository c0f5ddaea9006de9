/*
 * Mutable holder for one party in a referral: a user name, user id, device id and referring id,
 * plus two booleans, updatedOnServer and referrer, which start false on a new object. Every
 * accessor reads or writes its field directly with no checks, so nulls and empty strings pass
 * through unchanged.
 */
package com.zenrono.android.referrer;

public class ReferrerTO {
	private String userName;
	private String userId;
	private String deviceId;
	private String referrerId;
	private boolean updatedOnServer;
	private boolean referrer;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getReferrerId() {
		return referrerId;
	}

	public void setReferrerId(String referrerId) {
		this.referrerId = referrerId;
	}

	public boolean isUpdatedOnServer() {
		return updatedOnServer;
	}

	public void setUpdatedOnServer(boolean updatedOnServer) {
		this.updatedOnServer = updatedOnServer;
	}

	public boolean isReferrer() {
		return referrer;
	}

	public void setReferrer(boolean referrer) {
		this.referrer = referrer;
	}
}
