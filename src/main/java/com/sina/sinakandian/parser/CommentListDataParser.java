/*
 * Reads the whole stream into one string and parses it as JSON. Each element of comments is
 * converted with a new CommentDataParser and appended to the list returned by getList. Unlike the
 * other list parsers here, no code field is checked, so any object with a comments array is
 * accepted.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.CommentData;
import com.sina.sinakandian.data.CommentListData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the comments of a post (task 209): "comments" into a CommentListData with "total_number".
 * Returns null on bad JSON or when "comments" is missing.
 */
public class CommentListDataParser implements IParser{

	private static final String TAG = "CommentListDataParser";
	@Override
	public Object parser(InputStream is) {
		CommentListData listData = null;
        if (is != null) {
        	StringBuilder builder = new StringBuilder();
        	// Lines are joined with no separator because readLine strips line breaks; JSON treats
        	// newlines as whitespace, so parsing is unaffected.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        	String line ;

        	try {
        		while ((line = reader.readLine()) != null) {
        			builder.append(line);
        		}
        	} catch (IOException e) {
        		// A read failure is only printed, and the partial text is still parsed, which
        		// usually makes JSON parsing fail and the result null.
        		e.printStackTrace();
        	}
		
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(builder.toString());
	            if(!jsonObject.isNull("comments")){
	            	JSONArray jsarray = jsonObject.getJSONArray("comments");
	            	listData = new CommentListData();
	            	for(int i=0;i<jsarray.length();i++){
	            		CommentData comment = (CommentData)new CommentDataParser().parser(jsarray.getJSONObject(i));
	            		listData.getList().add(comment);
	            	}
	            	// The total is set after the loop and is 0 when absent, so it can differ from
	            	// the number parsed: for example, 2 parsed comments with a total of 150.
	            	listData.setTotal_number(jsonObject.optInt("total_number"));
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				// A failure midway through the loop discards the comments already added, so
				// callers get either all of them or nothing.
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
