/*
 * Turns a status JSON document into a StatusData object. The stream overload reads the whole body
 * into one string and passes the resulting JSONObject to the JSONObject overload, which copies the
 * fields. That overload calls itself for a nested "retweeted_status" and uses UserDataParser for
 * "user"; UserDataParser in turn calls back here for a user's "status", so the two recurse through
 * each other as deep as the JSON nests. A JSONException from either step yields null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.Annotations;
import com.sina.sinakandian.data.SourceData;
import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.data.UserData;
import com.sina.sinakandian.data.VisibleData;
import com.sina.sinakandian.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusDataParser implements IParser {
	private static final String TAG = "StatusDataParser";

	@Override
	public Object parser(InputStream is) {
		StatusData statusData = null;
		if(is == null){
			return statusData;
		}
		StringBuilder stringBuilder = new StringBuilder();

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		String current = null;
		try {
			// Lines are joined with no separator between them. An IOException only stops the
			// reading, and whatever text was read so far is still parsed below.
			while ((current = bufferedReader.readLine()) != null) {
				stringBuilder.append(current);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			statusData = (StatusData) parser(new JSONObject(stringBuilder
					.toString()));
		} catch (JSONException e) {
			statusData = null;
			e.printStackTrace();
		}

		return statusData;
	}
	

	@Override
	public Object parser(JSONObject jsonObject) throws JSONException {
		StatusData sinataskStatusData = null;
		// isNull is true both when "errorMsg" is absent and when it holds JSON null, so only such
		// objects produce a StatusData; any other errorMsg value makes this return null.
		if (jsonObject.isNull("errorMsg")) {
			sinataskStatusData = new StatusData();
			sinataskStatusData.setId(jsonObject.optLong("id"));
			// created_at is parsed with the same date pattern that UserDataParser uses for users.
			sinataskStatusData.setCreated_at(Util.parserDate(jsonObject.optString("created_at"), "EEE MMM dd HH:mm:ss zzz yyyy"));
			sinataskStatusData.setText(jsonObject.optString("text"));
			if (!jsonObject.isNull("source")) {
				sinataskStatusData.setSource(new SourceData(jsonObject.getString("source")));
			}
			sinataskStatusData.setFavorited(jsonObject.optBoolean("favorited"));
			sinataskStatusData.setTruncated(jsonObject.optBoolean("truncated"));
			sinataskStatusData.setIn_reply_to_screen_name(jsonObject.optString("in_reply_to_screen_name"));
			sinataskStatusData.setIn_reply_to_status_id(jsonObject.optLong("in_reply_to_status_id"));
			sinataskStatusData.setIn_reply_to_user_id(jsonObject.optLong("in_reply_to_user_id"));
			sinataskStatusData.setThumbnail_pic(jsonObject.optString("thumbnail_pic"));
			sinataskStatusData.setOriginal_pic(jsonObject.optString("original_pic"));
			sinataskStatusData.setBmiddle_pic(jsonObject.optString("bmiddle_pic"));
			sinataskStatusData.setGeo(jsonObject.optString("geo"));
			sinataskStatusData.setMid(jsonObject.optString("mid"));
			if (!jsonObject.isNull("user")) {
				UserData usr= (UserData) new UserDataParser().parser(jsonObject.optJSONObject("user"));
				sinataskStatusData.setUser(usr);
			}
			if (!jsonObject.isNull("retweeted_status")) {
				// A retweet that carries its own errorMsg comes back null and is stored as null.
				sinataskStatusData.setRetweeted_status((StatusData) parser(jsonObject.getJSONObject("retweeted_status")));
			}
			sinataskStatusData.setRepostsCount(jsonObject.optInt("reposts_count"));
			sinataskStatusData.setCommentsCount(jsonObject.optInt("comments_count"));
			

			if (!jsonObject.isNull("annotations")) {
				JSONArray js = jsonObject.getJSONArray("annotations");
				Annotations mAnnotations = null;
				// Each element is parsed in turn, but mAnnotations keeps only the last one. An
				// empty array therefore stores null.
				for (int i = 0; i < js.length(); i++) {
					JSONObject mJsonObject = js.getJSONObject(i);
					mAnnotations =(Annotations) new AnnotationParser().parser(mJsonObject);
				}
				sinataskStatusData.setAnnotations(mAnnotations);
			}
			if (!jsonObject.isNull("visible")) {
				sinataskStatusData.setVisible(new VisibleData(jsonObject.getJSONObject("visible")));
			}
		}
		return sinataskStatusData;
	}

}
