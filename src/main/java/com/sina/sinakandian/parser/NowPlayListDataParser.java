/*
 * Converts each element of the data array into a NowPlayData using a new NowPlayDataParser. The
 * items are collected in a list that is wrapped in a NowPlayListData only after the loop finishes.
 * The result is null for a null stream, unparsable text, a code other than A0001, or a null or
 * missing data field. It is an object with an empty list when data is an empty array.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.NowPlayData;
import com.sina.sinakandian.data.NowPlayListData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the programmes on air (task 202): the "data" array into a NowPlayListData.
 */
public class NowPlayListDataParser implements IParser{

	private static final String TAG = "NowPlayListDataParser";
	@Override
	public Object parser(InputStream is) {
		NowPlayListData listData = null;
        if (is != null) {
        	StringBuilder builder = new StringBuilder();
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        	String line ;

        	// Lines are joined with no separator; JSON needs no newlines, so this does not change
        	// the parse.
        	try {
        		while ((line = reader.readLine()) != null) {
        			builder.append(line);
        		}
        	} catch (IOException e) {
        		// A read failure is only printed, and the partial text goes on to parsing, which
        		// normally yields null.
        		e.printStackTrace();
        	}
		
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(builder.toString());
	            // optString yields an empty string for a missing code, so this test fails without
	            // throwing.
	            if(jsonObject.optString("code").equals("A0001")&&!jsonObject.isNull("data")){//没有错误，热播数据不为空
	            	JSONArray jsarray = jsonObject.getJSONArray("data");
	            	List<NowPlayData> mNowPlayList = new ArrayList<NowPlayData>();
	            	for(int i=0;i<jsarray.length();i++){
	            		NowPlayData playData = (NowPlayData)new NowPlayDataParser().parser(jsarray.getJSONObject(i));
	            		mNowPlayList.add(playData);
	            	}
	            	// Built only after all elements parsed; a bad element throws first and the
	            	// result stays null.
	            	listData = new NowPlayListData();
	            	listData.setmNowPlayListData(mNowPlayList);
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				listData = null;
			}
	 	}
		return listData;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
