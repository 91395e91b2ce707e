/*
 * Reads an update-check response from a stream into a VersionData; the JSONObject overload is not
 * used and returns null. Each of the seven string members is copied only when it is present and
 * not JSON null, so absent ones keep whatever VersionData holds by default. A null stream or a
 * body that is not a JSON object yields null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.VersionData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataParser implements IParser {
	private static final String TAG = "VersionDataParser";

	@Override
	public Object parser(InputStream is) {
		VersionData versionData = null;
		// A null stream returns null before any VersionData is created.
		if (is == null) {
			return versionData;
		} else {
			versionData = new VersionData();
		}

		StringBuilder stringBuilder = new StringBuilder();

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		String current = null;
		try {
			while ((current = bufferedReader.readLine()) != null) {
				stringBuilder.append(current);
			}
		} catch (IOException e) {
			// After an IOException, the partial text read so far is still parsed.
			e.printStackTrace();
		}

		if (stringBuilder.toString() != null) {
			try {
				// An empty or malformed body throws here, and the catch below discards the whole
				// object, including any fields already set.
				JSONObject jsonObject = new JSONObject(stringBuilder.toString());

				if(!jsonObject.isNull("version"))
					versionData.setVersion(jsonObject.getString("version"));
				if(!jsonObject.isNull("download"))
					versionData.setDownload(jsonObject.getString("download"));
				if(!jsonObject.isNull("wapurl"))
					versionData.setWapurl(jsonObject.getString("wapurl"));
				if(!jsonObject.isNull("md5"))
					versionData.setMd5(jsonObject.getString("md5"));
				if(!jsonObject.isNull("desc"))
					versionData.setDesc(jsonObject.getString("desc"));
				if(!jsonObject.isNull("changelog"))
					versionData.setChangelog(jsonObject.getString("changelog"));
				if(!jsonObject.isNull("prompt"))
					versionData.setPrompt(jsonObject.getString("prompt"));
			} catch (JSONException e) {
				versionData = null;
				e.printStackTrace();
			}

		}
		return versionData;
	}

	@Override
	public Object parser(JSONObject jsonObject) throws JSONException {
		return null;
	}

}
