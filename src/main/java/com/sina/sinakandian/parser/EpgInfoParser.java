/*
 * Copies the fields of one JSON object into a new EpgInfo; the stream overload returns null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.EpgInfo;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgInfoParser implements IParser{

	@Override
	public Object parser(InputStream is) {
		return null;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		// Every read is an opt getter, so missing keys give 0 or ""; a non-numeric "mediaType"
		// such as "tv" also gives 0, and "cId" is kept as a long.
		EpgInfo info = new EpgInfo();
		//epg_id
		info.setEpg_id(obj.optLong("epg_id"));
		//epg_fm
		info.setEpg_fm(obj.optString("epg_fm"));
		//epg_title
		info.setEpg_title(obj.optString("epg_title"));
		//mediaType
		info.setMediaType(obj.optInt("mediaType"));
		//cId
		info.setCid(obj.optLong("cId"));
		//epg_list
		info.setEpg_list(obj.optString("epg_list"));
		//comments
		info.setComments(obj.optInt("comments"));
		//rt
		info.setRt(obj.optInt("rt"));
		return info;
	}

}
