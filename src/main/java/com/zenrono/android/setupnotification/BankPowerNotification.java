/*
 * Serializable record for one announcement: id, type, link, asset id, title and a live string.
 * Lists of these travel inside broadcast intents as a serializable extra, which is why the class
 * implements Serializable.
 */
package com.zenrono.android.setupnotification;

import java.io.Serializable;

public class BankPowerNotification implements Serializable {
	private int id;
	private String type;
	private String link;
	private int assetId;
	private String title;
	private String live;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLive(String live) {
		this.live = live;
	}
}
