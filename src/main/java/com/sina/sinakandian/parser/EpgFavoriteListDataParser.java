/*
 * Reads a favourites response from a stream and returns a list of EpgData. Each element of
 * "epgList" is built by EpgDataParser with the stored Context. The list is rebuilt on every call
 * and also kept in a field.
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

public class EpgFavoriteListDataParser implements IParser{

	private static final String TAG = "EpgFavoriteListDataParser";
	private List<EpgData> mEpgList;
	private Context mContext;
	
	public EpgFavoriteListDataParser( Context context){
		mContext = context;
		mEpgList = null;
	}
	@Override
	public Object parser(InputStream is) {
		// A new list on each call means a list returned earlier is not changed by a later parse.
		mEpgList =  new ArrayList<EpgData>();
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
		
		JSONObject epgListObject;
		try {
			epgListObject = new JSONObject(builder.toString());
			 // getInt throws when "result" is missing, which gives null; any value other than 1
			 // gives an empty list instead.
			 int result = epgListObject.getInt("result");
			 if(result==1){
				 JSONArray epgArry = epgListObject.getJSONArray("epgList");
				 for(int i=0;i<epgArry.length();i++){
					 JSONObject epgObject = epgArry.getJSONObject(i);
					 EpgData epgData = (EpgData)new EpgDataParser(mContext).parser(epgObject);
					 mEpgList.add(epgData);
				 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
			// A failure part-way through drops the items already added.
			return null;
		}
		return mEpgList;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
