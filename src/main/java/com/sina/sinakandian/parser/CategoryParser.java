/*
 * Reads a whole category response from a stream into a CategoryData. The body is joined into one
 * string and checked for the "A0001" code. Each element of its "data" array then adds a sortName
 * and, when present, a list of TVData built by TVDataParser with the stored Context. A JSON error
 * anywhere gives null, while a different code or null data gives an empty CategoryData.
 */
package com.sina.sinakandian.parser;

import android.content.Context;

import com.sina.sinakandian.data.CategoryData;
import com.sina.sinakandian.data.TVData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser implements IParser{
	
	private static final String TAG = "CategoryParser";
	
	/**
	 * Kept only to pass on to each TVDataParser created while parsing.
	 */
	private Context mContext;
	
	public CategoryParser( Context context){
		mContext = context;
	}
	@Override
	public Object parser(InputStream is) {
		// readLine drops line breaks, so the lines are joined directly, which does not matter for
		// JSON; an IOException keeps whatever was read up to that point.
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
		
		CategoryData category = new CategoryData();
		
		try {
			 // getString throws when "code" is missing, which lands in the catch below and returns
			 // null.
			 JSONObject categoryObject = new JSONObject(builder.toString());
			 if(categoryObject.getString("code").equals("A0001")&&!categoryObject.isNull("data")){//没有错误，头条数据不为空
					
					JSONArray jsarray = categoryObject.getJSONArray("data");
					for(int i =0;i<jsarray.length();i++){
						JSONObject jsonObject = jsarray.getJSONObject(i);
						if(jsonObject.getString("sortName")!=null){
							category.getCategoryName().add(jsonObject.getString("sortName"));
						}
						if(!jsonObject.isNull("tvList")){
							JSONArray jArray =jsonObject.getJSONArray("tvList");
							List<TVData> mTVList = new ArrayList<TVData>();
							for(int j = 0;j<jArray.length();j++){
								TVDataParser tvParser = new TVDataParser(mContext);
								TVData mTVData =(TVData) tvParser.parser(jArray.getJSONObject(j));
								mTVList.add(mTVData);
							}
							// The TV list is keyed by the same sortName just added to the name
							// collection, which links the two by name.
							category.getTvList().put(jsonObject.getString("sortName"), mTVList);
						}
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// One bad element throws away the whole result, not just that element.
			category = null;
		}
		
		return category;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
