/*
 * Turns a comment response into a CommentData. The stream overload reads the body into a string,
 * parses it as JSON and hands it to the object overload. That overload fills the scalar fields and
 * passes "user" and "status" to UserDataParser and StatusDataParser. A nested "reply_comment" is
 * parsed by the same method, so reply chains of any depth become linked CommentData objects; null
 * input or malformed JSON gives null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.CommentData;
import com.sina.sinakandian.data.SourceData;
import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.data.UserData;
import com.sina.sinakandian.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDataParser implements IParser {

	private static final String TAG = "commentDataParser";

	@Override
	public Object parser(InputStream is) {
		Object obj = null;
		if (is == null) {
			return obj;
		}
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
		
        JSONObject commentObject;
		// Any JSONException from the object overload, such as a missing "id", is also caught here,
		// so callers see null.
		try {
			commentObject = new JSONObject(builder.toString());
			obj = parser(commentObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return obj;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		if (obj == null) {
			return null;
		}
		CommentData temp = new CommentData();
		// getLong is the one required read: without "id" the whole comment fails, while the other
		// fields fall back to defaults.
		temp.setId(obj.getLong("id"));
		temp.setIdstr(obj.optString("idstr"));
		temp.setMid(obj.optString("mid"));
		
		// The pattern expects weekday name, month name, day, time, zone and then year, in that
		// order.
		temp.setCreated_at(Util.parserDate(obj.optString("created_at"),"EEE MMM dd HH:mm:ss zzz yyyy"));
			
		temp.setText(obj.optString("text"));
		if(!obj.isNull("source")){
			// The raw source string is handed to SourceData as is.
			temp.setSource(new SourceData(obj.getString("source")));
		}
		temp.setFavorited(obj.optBoolean("favorited"));
		temp.setTruncated(obj.optBoolean("truncated"));
		if(!obj.isNull("user")){
			IParser userParser = new UserDataParser();
			UserData usr = (UserData)userParser.parser(obj.getJSONObject("user"));
			temp.setUser(usr);
		}
		if(!obj.isNull("status")){
			IParser statusDataParser = new StatusDataParser();
			StatusData status = (StatusData) statusDataParser.parser(obj.getJSONObject("status"));
			temp.setStatus(status);
		}
		if(!obj.isNull("reply_comment")){
			// The recursion stops at the first reply that has no non-null "reply_comment".
			temp.setReply_comment((CommentData)parser(obj.getJSONObject("reply_comment")));
		}
		return temp;
	}

}
