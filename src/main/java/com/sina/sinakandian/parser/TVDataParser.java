/*
 * Reads a TV-program response. The stream overload collects the body and accepts it only when
 * "code" equals "A0001". It then passes the "data" object to the JSONObject overload, which copies
 * each non-null string member into a TVData and hands "epgList" to EpgDataParser along with the
 * stored Context. Any other code, a missing "data" member or a JSONException gives null.
 */
package com.sina.sinakandian.parser;

import android.content.Context;

import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.TVData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class TVDataParser implements IParser {
	private static final String TAG = "TVDataParser";
	/**
	 * The Context is used only to build the EpgDataParser for epgList.
	 */
	private Context mContext;
	
	public TVDataParser(Context context){
		mContext = context;
	}
	@Override
	public Object parser(InputStream is) {
		StringBuilder stringBuilder = new StringBuilder();

		// The stream is used with no null check, so the caller must pass a non-null stream.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		String current = null;
		try {
			while ((current = bufferedReader.readLine()) != null) {
				stringBuilder.append(current);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		TVData tvData = null;
		try {
			JSONObject tvObject = new JSONObject(stringBuilder.toString());
			// If "code" is missing, getString throws a JSONException; it is caught below and the
			// result is null.
			if ("A0001".equals(tvObject.getString("code"))) {
				if(!tvObject.isNull("data")){
					// The "data" member is handed to the field parser, which reads the TV fields.
					tvData = (TVData) parser(tvObject.getJSONObject("data"));
				}
			} else {
				tvData = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tvData = null;
		}
		return tvData;
	}

	@Override
	public Object parser(JSONObject jsonObject) throws JSONException {
		TVData mTVData  = new TVData();
		if(!jsonObject.isNull("id")){
			mTVData.setId(jsonObject.getString("id"));
		}
		if(!jsonObject.isNull("tv_name")){
			mTVData.setTv_name(jsonObject.getString("tv_name"));
		}
		if(!jsonObject.isNull("pid")){
			mTVData.setPid(jsonObject.getString("pid"));
		}
		if(!jsonObject.isNull("aid")){
			mTVData.setAid(jsonObject.getString("aid"));
		}
		if(!jsonObject.isNull("hot")){
			mTVData.setHot(jsonObject.getString("hot"));
		}
		if(!jsonObject.isNull("img")){
			mTVData.setImg(jsonObject.getString("img"));
		}
		// Both "img" and "tv_img" go to setImg. When both are present, tv_img wins because it is
		// written second.
		if(!jsonObject.isNull("tv_img")){
			mTVData.setImg(jsonObject.getString("tv_img"));
		}
		if(!jsonObject.isNull("epgList")){
			mTVData.setEpgData((EpgData)new EpgDataParser(mContext).parser(jsonObject.getJSONObject("epgList")));
		}
		
		return mTVData;
	}

}
