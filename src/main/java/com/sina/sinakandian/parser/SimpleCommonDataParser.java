/*
 * Reads the whole response and parses it as JSON. It returns the data member as a String only when
 * code equals A0001 and data is present and not null. In every other case, including a null
 * stream, it returns null.
 */
package com.sina.sinakandian.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the "data" string of the response (the play url of task 225), or null.
 */
public class SimpleCommonDataParser implements IParser{

	private static final String TAG = "SimpleCommonDataParser";
	@Override
	public Object parser(InputStream is) {
		String data = null;
        if (is != null) {
        	StringBuilder builder = new StringBuilder();
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        	String line ;

        	try {
        		while ((line = reader.readLine()) != null) {
        			builder.append(line);
        		}
        	} catch (IOException e) {
        		// A read failure is only printed; the partial text is still parsed and usually
        		// fails, giving null.
        		e.printStackTrace();
        	}
		
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(builder.toString());
	            if(jsonObject.optString("code").equals("A0001")&&!jsonObject.isNull("data")){//没有错误，数据不为空
	            	// data is assigned only at this last step, so any JSON failure before or here
	            	// leaves it null.
	            	data = jsonObject.getString("data");
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
	 	}
		return data;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
