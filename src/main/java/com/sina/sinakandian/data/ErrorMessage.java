package com.sina.sinakandian.data;

import org.json.JSONObject;

/**
 * An error answer: "errno" and "errmsg".
 */
public class ErrorMessage {
	private String errno;
	private String errmsg;

	/**
	 * Absent keys give "". LoginActivity treats this answer as a wrong account or password.
	 */
	public ErrorMessage(JSONObject response) {
		errno = response.optString("errno");
		errmsg = response.optString("errmsg");
	}
}
