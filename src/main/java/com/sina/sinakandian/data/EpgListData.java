package com.sina.sinakandian.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The epg ids of the "epgList" array of a "data" object.
 */
public class EpgListData {
	private List<String> epgList = new ArrayList<String>();

	public EpgListData(JSONObject data) {
		// A missing or non-array "epgList" leaves the list empty.
		JSONArray array = data.optJSONArray("epgList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				epgList.add(array.optString(i));
			}
		}
	}
}
