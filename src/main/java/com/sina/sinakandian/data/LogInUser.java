package com.sina.sinakandian.data;

/**
 * The signed-in user: weibo uid, session gsid and account name.
 */
public class LogInUser {
	/**
	 * LoginActivity treats an empty uid as no saved user. gsid is appended to comment list
	 * requests.
	 */
	private String uid;
	private String gsid;
	private String userName;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setGsid(String gsid) {
		this.gsid = gsid;
	}

	public String getGsid() {
		return gsid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
