/*
 * Builds a Basic proxy credential from the phone's preferred access point. It returns early when
 * Wi-Fi is enabled and reads apn, user and password from the first row of the preferapn provider.
 * It produces a value only when matchAPN maps the apn to one of the four wap types and a user name
 * exists. Any exception, such as a missing column (index -1) or a refused query, is swallowed and
 * gives null.
 */
package com.sina.sinakandian.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Base64;

/**
 * 运营商 wap 接入点的代理认证
 */
public class ApnUtil {
	private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Proxy-Authorization 请求头的值；Wi-Fi 打开、非 wap 接入点、没有用户名或出错时为 null
	 */
	public static String userProxy(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// This tests whether Wi-Fi is enabled, not whether it is connected, so a phone with
			// Wi-Fi on but no Wi-Fi link also gets null.
			if (wm.isWifiEnabled()) {
				return null;
			}
			Cursor cursor = context.getContentResolver().query(PREFER_APN_URI, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				if (!cursor.moveToFirst()) {
					return null;
				}
				String apn = cursor.getString(cursor.getColumnIndex("apn"));
				String user = cursor.getString(cursor.getColumnIndex("user"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				String type = APNMatchTools.matchAPN(apn);
				boolean wap = APNNET.CMWAP.equals(type) || APNNET.GWAP_3.equals(type)
						|| APNNET.UNIWAP.equals(type) || "ctwap".equals(type);
				if (wap && user != null && user.length() > 0) {
					// A null password counts as empty. For example, user wap with no password
					// gives the pair wap:, which encodes to Basic d2FwOg==.
					String pair = user + ":" + (password == null ? "" : password);
					// NO_WRAP keeps the Base64 text on one line; a line break would corrupt the
					// header value.
					return "Basic " + Base64.encodeToString(pair.getBytes("UTF-8"), Base64.NO_WRAP);
				}
			} finally {
				// Closed in finally so the early returns inside the block also release the cursor.
				cursor.close();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
