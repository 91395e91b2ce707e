/*
 * Returns a plain List of EpgData rather than a wrapper object, so callers must cast the Object
 * result to that type. Each element of data goes through a new EpgDataParser built with the stored
 * Context. The list is null for a null stream, bad JSON, a code other than A0001, or a null or
 * missing data field. It is empty when data is an empty array.
 */
package com.sina.sinakandian.parser;

import android.content.Context;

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
 * Parses the hot tags (task 224): the "data" array into a list of EpgData.
 */
public class HotTagsDataParser implements IParser{

	private static final String TAG = "HotTagsDataParser";
	
	/**
	 * Passed to each EpgDataParser created in parser.
	 */
	private Context mContext;
	
	public HotTagsDataParser( Context context){
		mContext = context;
	}
	@Override
	public Object parser(InputStream is) {
		List<EpgData> mHotTagList = null;
        if (is != null) {
        	StringBuilder builder = new StringBuilder();
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        	String line ;

        	try {
        		while ((line = reader.readLine()) != null) {
        			builder.append(line);
        		}
        	} catch (IOException e) {
        		// Only printed; the text read so far is still parsed, which normally fails and
        		// yields null.
        		e.printStackTrace();
        	}
		
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(builder.toString());
	            // A missing code reads as an empty string here, so the check fails quietly instead
	            // of throwing.
	            if(jsonObject.optString("code").equals("A0001")&&!jsonObject.isNull("data")){//没有错误，热词不为空
	            	JSONArray jsarray = jsonObject.getJSONArray("data");
	            	mHotTagList = new ArrayList<EpgData>();
	            	for(int i=0;i<jsarray.length();i++){
	            		EpgData epgData = (EpgData)new EpgDataParser(mContext).parser(jsarray.getJSONObject(i));
	            		mHotTagList.add(epgData);
	            	}
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				// An element that is not an object throws out of the loop, so a partly filled list
				// is never returned.
				mHotTagList = null;
			}
	 	}
		return mHotTagList;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
