/*
 * Holds the four values an xAuth sign-in needs, the consumer key and secret plus a user name and
 * password, all set once by the constructor.
 */
package com.sina.sinakandian.util;

/**
 * xAuth 登录信息：consumer key/secret 与用户名、密码
 */
public class XAuth {
	private String mConsumerKey;
	private String mConsumerSecret;
	private String mUserName;
	private String mPassword;

	public XAuth(String consumerKey, String consumerSecret, String userName, String password) {
		this.mConsumerKey = consumerKey;
		this.mConsumerSecret = consumerSecret;
		this.mUserName = userName;
		this.mPassword = password;
	}
}
