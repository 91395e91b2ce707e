package com.sina.sinakandian.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "data" object of task 211: server time (epoch seconds) and media type, "" when absent.
 */
public class EpgFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serverTime;
	private String epg_media_type;

	/**
	 * data is read directly, so a null data object throws NullPointerException.
	 */
	public EpgFileInfo(JSONObject data) {
		serverTime = data.optString("serverTime");
		epg_media_type = data.optString("epg_media_type");
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getEpg_media_type() {
		return epg_media_type;
	}
}
