/*
 * Immutable snapshot of a login made of user name, user id and group id, fixed at construction
 * with no setters.
 */
package com.zenrono.bookstore.login;

public class UserLoginData {
	private String userName;
	private String userId;
	private int groupId;

	public UserLoginData(String userName, String userId, int groupId) {
		this.userName = userName;
		this.userId = userId;
		this.groupId = groupId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public int getGroupId() {
		return groupId;
	}
}
