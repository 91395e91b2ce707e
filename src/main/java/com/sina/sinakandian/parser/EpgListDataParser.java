/*
 * Reads a response stream and, when the code is "A0001" and "data" is non-null, hands the "data"
 * object to the EpgListData constructor; otherwise it returns null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.EpgListData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgListDataParser implements IParser{

	private static final String TAG = "EpgListDataparser";
	@Override
	public Object parser(InputStream is) {
		// Null unless the success branch is reached, so a null stream, a missing or different
		// code, or malformed JSON all give null.
		EpgListData listdata =null;
        if (is != null) {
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
		
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(builder.toString());
				if(jsonObject.optString("code").equals("A0002")){
	            }
	            // optString turns a missing "code" into "", which fails the comparison instead of
	            // throwing.
	            if(jsonObject.optString("code").equals("A0001")&&!jsonObject.isNull("data")){//没有错误，头条数据不为空
	            		listdata = new EpgListData(jsonObject.getJSONObject("data"));
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
	 	}
		return listdata;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
