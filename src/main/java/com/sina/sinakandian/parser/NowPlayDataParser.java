/*
 * Parses a now-playing response. The stream overload reads the body and checks for code "A0001"
 * with non-null "data". It then hands that object to the JSONObject overload, which fills a
 * NowPlayData field by field. A null stream, another code or bad JSON gives null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.NowPlayData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayDataParser implements IParser{

	private static final String TAG = "NowPlayDataParser";
	@Override
	public Object parser(InputStream is) {
		NowPlayData epgDetail = null;
		if(is==null)
			return epgDetail;
		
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
		
		JSONObject detailObject;
		try {
			detailObject = new JSONObject(builder.toString());
			// getString throws on a missing "code", and the catch turns that into null.
			if(detailObject.getString("code").equals("A0001")&&!detailObject.isNull("data")){//没有错误，头条数据不为空
				epgDetail =(NowPlayData) parser(detailObject.getJSONObject("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			epgDetail = null;
		}
		return epgDetail;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		// Every read is an opt getter, so this overload never fails on missing keys: strings
		// default to "" and numbers to 0, and a string number such as "15" for "epgPoint" is
		// coerced to 15.
		NowPlayData mPlayData = new NowPlayData();
		mPlayData.setEpgId(obj.optString("epgId"));
		mPlayData.setPlay(obj.optString("play"));
		// The title comes from "epg_title", not "title".
		mPlayData.setTitle(obj.optString("epg_title"));
        mPlayData.setStartTime(obj.optString("startTime"));
        mPlayData.setEndTime(obj.optString("endTime"));
        mPlayData.setOverTime(obj.optInt("overTime"));
        mPlayData.setEpgPoint(obj.optInt("epgPoint"));
        mPlayData.setSource(obj.optString("source"));
        mPlayData.setTvId(obj.optString("tvId"));
        // Only timestamp is read as a long; overTime and epgPoint are ints.
        mPlayData.setTimestamp(obj.optLong("timestamp"));
        mPlayData.setTvName(obj.optString("tvName"));
        mPlayData.setTvImg(obj.optString("tvImg"));
        mPlayData.setEpgImg(obj.optString("epgImg"));
        mPlayData.setCreateAuthor(obj.optString("createAuthor"));
        mPlayData.setCreateId(obj.optString("createId"));
        mPlayData.setMediaType(obj.optString("mediaType"));
        mPlayData.setIsRecording(obj.optString("isRecording"));
        mPlayData.setPlayCount(obj.optString("playCount"));
		return mPlayData;
	}

}
