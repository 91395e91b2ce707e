/*
 * Maps one recently-watched JSON object onto a RecentLookData, passing the nested "weiboinfo" to
 * StatusDataParser and "epginfo" to EpgInfoParser; the stream overload returns null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.EpgInfo;
import com.sina.sinakandian.data.RecentLookData;
import com.sina.sinakandian.data.StatusData;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentLookDataParser implements IParser{

	@Override
	public Object parser(InputStream is) {
		return null;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		RecentLookData data = new RecentLookData();
        // Both nested objects are optional: a missing or null key leaves that field unset, while a
        // value that is not an object makes getJSONObject throw to the caller.
        if(!obj.isNull("weiboinfo")){
        	data.setStatus((StatusData)new StatusDataParser().parser(obj.getJSONObject("weiboinfo")));
        }
        
        data.setUid(obj.optString("uid"));
        data.setWeiboid(obj.optLong("weiboid"));
        data.setNowtime(obj.optLong("nowtime"));
        
        if(!obj.isNull("epginfo")){
        	data.setEpgInfo((EpgInfo)new EpgInfoParser().parser(obj.getJSONObject("epginfo")));
        }
        // The times and epgpoint are read as opt longs, so each is 0 when absent.
        data.setEpg_starttime(obj.optLong("epg_starttime"));
        data.setEpg_endtime(obj.optLong("epg_endtime"));
        data.setEpgpoint(obj.optLong("epgpoint"));
        data.setEpgpointpic(obj.optString("epgpointpic"));
        
		return data;
	}

}
