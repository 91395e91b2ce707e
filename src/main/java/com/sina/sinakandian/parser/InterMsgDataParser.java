/*
 * Maps one JSON message object onto an InterMsgData, taking its status from the nested "c"."wb"
 * object through StatusDataParser.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.InterMsgData;
import com.sina.sinakandian.data.StatusData;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class InterMsgDataParser  implements IParser{

	@Override
	public Object parser(InputStream is) {
		return null;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		//c wb
		InterMsgData data = new InterMsgData();
		// Both levels are checked, so a missing "c" or "wb" just leaves the status unset; a "c"
		// that is not an object makes getJSONObject throw to the caller.
		if(!obj.isNull("c")){
			if(!obj.getJSONObject("c").isNull("wb")){
				StatusData status = (StatusData)new StatusDataParser().parser(obj.getJSONObject("c").getJSONObject("wb"));
				data.setStatus(status);
				
			}
		}
	    
		// opt getters give 0 for missing counts; "time" is read as an int.
		data.setType(obj.optInt("type"));
		data.setComments(obj.optInt("comments"));
		data.setTime(obj.optInt("time"));
		data.setRt(obj.optInt("rt"));
		
		return data;
	}

}
