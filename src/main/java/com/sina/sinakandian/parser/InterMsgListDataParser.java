/*
 * Converts each element of the data array into an InterMsgData using a new InterMsgDataParser. The
 * items are gathered in a list, and only then is the list wrapped in an InterMsgListData, so a
 * failure on any element leaves the result null rather than partial. Null is also returned for a
 * null stream, unparsable text, a code other than A0001, or a null or missing data field.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.InterMsgData;
import com.sina.sinakandian.data.InterMsgListData;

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
 * Parses the posts about a programme (task 205): the "data" array into an InterMsgListData. The list
 * is an ArrayList because the caller later inserts into it.
 */
public class InterMsgListDataParser implements IParser{

	private static final String TAG = "InterMsgListDataParser";
	@Override
	public Object parser(InputStream is) {
		InterMsgListData listData = null;
        if (is != null) {
        	StringBuilder builder = new StringBuilder();
        	// The reader uses the platform default charset and is joined line by line with no
        	// separator, which JSON tolerates.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        	String line ;

        	try {
        		while ((line = reader.readLine()) != null) {
        			builder.append(line);
        		}
        	} catch (IOException e) {
        		// A read failure is only printed; parsing then runs on the partial text and
        		// normally ends in null.
        		e.printStackTrace();
        	}
		
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(builder.toString());
	            // optString turns a missing code into an empty string, so the comparison cannot
	            // throw.
	            if(jsonObject.optString("code").equals("A0001")&&!jsonObject.isNull("data")){//没有错误，互动消息不为空
	            	JSONArray jsarray = jsonObject.getJSONArray("data");
	            	List<InterMsgData> mTransList = new ArrayList<InterMsgData>();
	            	for(int i=0;i<jsarray.length();i++){
	            		InterMsgData msgData = (InterMsgData)new InterMsgDataParser().parser(jsarray.getJSONObject(i));
	            		mTransList.add(msgData);
	            	}
	            	// The wrapper is created only after every element parsed, which keeps the
	            	// result all-or-nothing.
	            	listData = new InterMsgListData();
	            	listData.setTransList(mTransList);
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
