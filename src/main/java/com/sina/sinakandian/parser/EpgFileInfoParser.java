/*
 * Reads a response stream and wraps its "data" object in an EpgFileInfo when the code is "A0001";
 * a null stream, another code or bad JSON leaves the result null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.EpgFileInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgFileInfoParser implements IParser{
	private static final String TAG = "EpgFileInfoParser";
	@Override
	public Object parser(InputStream is) {
		// Stays null unless the success branch below is reached.
		EpgFileInfo fileInfo=null;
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
	            	//转化为数据
	            	fileInfo = new EpgFileInfo(jsonObject.getJSONObject("data"));
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
	 	}
		return fileInfo;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
