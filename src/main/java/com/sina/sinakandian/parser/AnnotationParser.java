/*
 * Maps one already-parsed JSON object onto a new Annotations value; only the JSONObject overload
 * does work, and the stream overload returns null.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.Annotations;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationParser implements IParser{

	@Override
	public Object parser(InputStream is) {
		return null;
	}

	@Override
	public Object parser(JSONObject obj) throws JSONException {
		// Every field is read with an opt getter, so a missing key gives 0 or "" instead of an
		// exception; the id is taken from the "in" key.
		Annotations data =new Annotations();
		data.setId(obj.optLong("in"));
		data.setTp(obj.optInt("tp"));
		data.setText(obj.optString("text"));
		data.setSt(obj.optLong("st"));
		data.setEt(obj.optLong("et"));
		data.setEp(obj.optInt("ep"));
		data.setMt(obj.optInt("mt"));
		data.setcId(obj.optInt("cId"));
		data.setFm(obj.optString("fm"));
		data.setSn(obj.optString("sn"));
		data.setSap(obj.optString("sap"));
		return data;
	}
	

}
