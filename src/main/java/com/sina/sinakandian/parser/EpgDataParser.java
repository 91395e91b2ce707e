/*
 * Builds an EpgData from one JSON object whose key names differ between responses. A field is set
 * once for each spelling that is present, so the order of the checks decides which spelling wins.
 */
package com.sina.sinakandian.parser;

import android.content.Context;

import com.sina.sinakandian.data.EpgData;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgDataParser implements IParser{
	
	private static final String TAG = "EpgDataParser";
	
	private Context mContext;
	
	public EpgDataParser( Context context){
		mContext = context;
	}
	@Override
	public Object parser(InputStream is) {
		return null;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		EpgData epgData = new EpgData();
		// A key that is missing or JSON null is skipped, so that EpgData field keeps its default;
		// getString also turns a numeric value such as 123 into "123".
		if(!obj.isNull("epgId")){
			epgData.setEpgId(obj.getString("epgId"));
		}
		
		// Title candidates are checked as "title", "epgName", "name", "epg_title", and the last
		// one present wins; "title":"A" together with "epg_title":"B" gives "B".
		if(!obj.isNull("title")){
			epgData.setTitle(obj.getString("title"));
		}
		
		if(!obj.isNull("startTime")){
			epgData.setStartTime(obj.getString("startTime"));
		}
		
		if(!obj.isNull("endTime")){
			epgData.setEndtTime(obj.getString("endTime"));
		}
		
		if(!obj.isNull("img")){
			epgData.setImg(obj.getString("img"));
		}
		
		// Because this is checked after "img", "epgImg" replaces it when both keys exist, and
		// "epg_img" further down replaces both.
		if(!obj.isNull("epgImg")){//兼容接口返回name不一致的问题
			epgData.setImg(obj.getString("epgImg"));
		}
		
		if(!obj.isNull("mediaType")){
			epgData.setEpgType(obj.getString("mediaType"));
		}
		//兼容接口返回的其他字段名
		if(!obj.isNull("epgName")){
			epgData.setTitle(obj.getString("epgName"));
		}
		
		if(!obj.isNull("source")){
			epgData.setSource(obj.getString("source"));
		}
		
		if(!obj.isNull("tv_name")){
			epgData.setTvName(obj.getString("tv_name"));
		}
		
		if(!obj.isNull("tv_img")){
			epgData.setTvImg(obj.getString("tv_img"));
		}
		
		if(!obj.isNull("name")){
			epgData.setTitle(obj.getString("name"));
		}
		
		// "epg_id", "start_time" and "end_time" are checked after their camel-case forms, so the
		// underscore spellings win when both appear.
		if(!obj.isNull("epg_id")){
			epgData.setEpgId(obj.getString("epg_id"));
		}
		
		// "channel" comes after "tv_name", so it overrides it as the TV name.
		if(!obj.isNull("channel")){
			epgData.setTvName(obj.getString("channel"));
		}
		
		if(!obj.isNull("epg_title")){
			epgData.setTitle(obj.getString("epg_title"));
		}
		
		if(!obj.isNull("start_time")){
			epgData.setStartTime(obj.getString("start_time"));
		}
		
		if(!obj.isNull("end_time")){
			epgData.setEndtTime(obj.getString("end_time"));
		}
		
		if(!obj.isNull("epg_img")){
			epgData.setImg(obj.getString("epg_img"));
		}
		return epgData;
	}
	

}
