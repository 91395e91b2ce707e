/*
 * Reads a login response from a stream. It returns an ErrorMessage when "errno" is present and
 * non-null, or otherwise a LogInUser holding gsid and uid, so callers must check the returned
 * type. Malformed JSON, or a missing gsid or uid, returns null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.ErrorMessage;
import com.sina.sinakandian.data.LogInUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser implements IParser {
	private static final String TAG = "LoginParser";

	@Override
	public Object parser(InputStream is) {
		StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line ;

        try {
			while ((line = reader.readLine()) != null) {
			    builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		LogInUser user = new LogInUser();
		Object object = null;
		try {
			JSONObject loginObject = new JSONObject(builder.toString());
			// The error check comes first, so a body with both "errno" and credentials is treated
			// as an error.
			if (!loginObject.isNull("errno")) {
				object = new ErrorMessage(loginObject);
			} else {
				// getString throws for a missing key, which skips the assignment to object and
				// leaves it null.
				user.setGsid(loginObject.getString("gsid"));
				user.setUid(loginObject.getString("uid"));
				object = user;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

	

}
