/*
 * Turns a schedule response stream into a ChannelProgramData. The whole body is read into one
 * string and parsed as JSON. Each element of its data array is then handed to a new EpgDataParser
 * built with the stored Context. The result is null for a null stream, bad JSON, a code other than
 * A0001, or a null or missing data field. An empty data array gives an object with an empty list.
 */
package com.sina.sinakandian.parser;

import android.content.Context;

import com.sina.sinakandian.data.ChannelProgramData;
import com.sina.sinakandian.data.EpgData;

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
 * Parses a channel's schedule (task 201): the "data" array of programmes into a ChannelProgramData.
 */
public class ChannelProgramDataParser implements IParser{

	private static final String TAG = "ChannelProgramDataParser";
	
	/**
	 * Kept only so that each EpgDataParser created in parser receives it.
	 */
	private Context mContext;
	
	public ChannelProgramDataParser( Context context){
		mContext = context;
	}
	@Override
	public Object parser(InputStream is) {
		ChannelProgramData programData = null;
        if (is != null) {
        	StringBuilder builder = new StringBuilder();
        	// Uses the platform default charset, unlike Util.readJson, which names UTF-8; on
        	// Android the default is UTF-8.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        	String line ;

        	try {
        		while ((line = reader.readLine()) != null) {
        			builder.append(line);
        		}
        	} catch (IOException e) {
        		// A read failure is only printed. Whatever text was read so far is still parsed
        		// below, which normally ends in a JSONException and a null result.
        		e.printStackTrace();
        	}
		
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(builder.toString());
	            // optString gives an empty string when code is missing, so such a response fails
	            // this test instead of throwing.
	            if(jsonObject.optString("code").equals("A0001")&&!jsonObject.isNull("data")){//没有错误，节目单不为空
	            	JSONArray jsarray = jsonObject.getJSONArray("data");
	            	List<EpgData> mProgramList = new ArrayList<EpgData>();
	            	for(int i=0;i<jsarray.length();i++){
	            		// getJSONObject throws if an element is not an object, and that drops the
	            		// whole result to null.
	            		EpgData epgData = (EpgData)new EpgDataParser(mContext).parser(jsarray.getJSONObject(i));
	            		mProgramList.add(epgData);
	            	}
	            	programData = new ChannelProgramData();
	            	programData.setProgramList(mProgramList);
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				programData = null;
			}
	 	}
		return programData;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
