/*
 * Reads a stream into a MergedRecentLookListData. The top-level "result" array holds groups, and
 * each group's own "result" array is turned into RecentLookData by RecentLookDataParser. Each
 * group then becomes one RecentLookListData. Malformed JSON gives null; a missing top-level
 * "result" gives a wrapper around an empty list.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.MergedRecentLookListData;
import com.sina.sinakandian.data.RecentLookData;
import com.sina.sinakandian.data.RecentLookListData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MergedRecentLookListDataParser implements IParser {

	private static final String TAG = "MergedRecentLookListDataParser";

	@Override
	public Object parser(InputStream is) {
		MergedRecentLookListData mMergedRecentLookListData = new MergedRecentLookListData();
		List<RecentLookListData> mMergedRecentLookList = new ArrayList<RecentLookListData>();

		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;

		try {
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			JSONObject jObject;
			jObject = new JSONObject(builder.toString());
			if (!jObject.isNull("count")) {
				// getInt throws if "count" is present but not numeric, and the whole parse then
				// returns null.
				jObject.getInt("count");
			}
			if(!jObject.isNull("result")){
				JSONArray result = jObject.getJSONArray("result");
				for(int i=0;i<result.length();i++){
					JSONObject userData = result.getJSONObject(i);
					// Groups without an inner "result" are skipped, so [{"result":[a,b]},{}] gives
					// one RecentLookListData holding two items.
					if(!userData.isNull("result")){
						JSONArray recentArray = userData.getJSONArray("result");
						List<RecentLookData> mRecentLooklist = new ArrayList<RecentLookData>();
						RecentLookListData data = new RecentLookListData();
						for(int j=0;j<recentArray.length();j++){
							JSONObject recentData  = recentArray.getJSONObject(j);
							mRecentLooklist.add((RecentLookData)new RecentLookDataParser().parser(recentData));
						}
						data.setList(mRecentLooklist);
						mMergedRecentLookList.add(data);
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// The list is attached only after the loop finishes; any exception returns null before
		// this point, so a partial list is never returned.
		mMergedRecentLookListData.setList(mMergedRecentLookList);
		return mMergedRecentLookListData;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		return null;
	}

}
