/*
 * Two ways in: a raw response stream, or one JSON object that is already parsed.
 */
package com.sina.sinakandian.parser;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public interface IParser {

	public Object parser(InputStream is);
	
	public Object parser(JSONObject obj) throws JSONException;
}
