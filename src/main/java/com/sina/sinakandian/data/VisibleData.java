/*
 * Reads type and list_id once in the constructor; optInt yields 0 when a key is missing or is not
 * a number.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "visible" object of a post.
 */
public class VisibleData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private int list_id;

	public VisibleData(JSONObject visible) {
		type = visible.optInt("type");
		list_id = visible.optInt("list_id");
	}
}
