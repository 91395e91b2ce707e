/*
 * Gathers static helpers shared across the app. They cover login and setting values kept in two
 * private SharedPreferences files, Java-serialized cache files in app storage, and time
 * formatting. They also build request URLs and forms around the s signature and gsid, read small
 * JSON answers, and create an HttpClient with timeouts and a carrier proxy. The URL and form
 * builders take s and gsid as inputs, and s comes from generateSfromUid. None of the methods keep
 * state between calls.
 */
package com.sina.sinakandian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.sina.sinakandian.data.LogInUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 公共工具方法：登录用户、设置、缓存文件、时间、请求地址与签名、应答解析、网络、图片
 */
public class Util {
	private static final String PREFS_USER = "kandian_user";
	/**
	 * getUser, saveUser and deleteUser must use these same key names, or a saved login reads back
	 * as null.
	 */
	private static final String KEY_UID = "uid";
	private static final String KEY_GSID = "gsid";
	private static final String KEY_ACCOUNT = "account";

	private static final String PREFS_SETTING = "kandian_setting";
	private static final String KEY_SHOW_PIC = "show_pic";

	/**
	 * Every URL builder here except generateSubscribe starts from this base; generateSubscribe
	 * takes its base as an argument.
	 */
	private static final String API_BASE = "https://api.weibo.cn/2/kandian/";

	/**
	 * 保存的登录用户，从不返回 null（未登录时各字段为 null）
	 */
	public static LogInUser getUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		// After deleteUser, this returns a user whose uid and gsid are null but whose userName is
		// still set.
		LogInUser user = new LogInUser();
		user.setUid(sp.getString(KEY_UID, null));
		user.setGsid(sp.getString(KEY_GSID, null));
		user.setUserName(sp.getString(KEY_ACCOUNT, null));
		return user;
	}

	public static void saveUser(Context context, LogInUser user) {
		// commit writes synchronously, so a getUser call straight afterwards sees the new values.
		// A null user throws NullPointerException.
		context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, user.getUid())
				.putString(KEY_GSID, user.getGsid())
				.putString(KEY_ACCOUNT, user.getUserName())
				.commit();
	}

	/**
	 * 注销：删除 uid 和 gsid，帐号名保留
	 */
	public static void deleteUser(Context context) {
		context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit()
				.remove(KEY_UID)
				.remove(KEY_GSID)
				.commit();
	}

	/**
	 * “显示图片”设置，默认 true
	 */
	public static boolean getSetting(Context context) {
		return context.getSharedPreferences(PREFS_SETTING, Context.MODE_PRIVATE)
				.getBoolean(KEY_SHOW_PIC, true);
	}

	public static void saveSetting(Context context, boolean showPic) {
		context.getSharedPreferences(PREFS_SETTING, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_SHOW_PIC, showPic)
				.commit();
	}

	/**
	 * 文件不存在或读不出时返回 null
	 */
	public static Object readDataFile(Context context, String fileName) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(fileName));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void saveDataFile(Context context, Object data, String fileName) {
		// Null data writes nothing, so an existing file keeps its old contents rather than being
		// cleared.
		if (data == null) {
			return;
		}
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE truncates any existing file. If writeObject then fails, the file holds
			// a partial stream and a later readDataFile returns null for it.
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void deleteDataFile(Context context, String fileName) {
		// A missing file is not an error; deleteFile simply returns false, and that value is
		// ignored.
		context.deleteFile(fileName);
	}

	public static boolean isDataFileExist(Context context, String fileName) {
		// getFileStreamPath resolves inside the app's files directory and throws
		// IllegalArgumentException for a name containing a path separator.
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * 当前时间，单位秒
	 */
	public static long getCurrentTime() {
		// Integer division drops the milliseconds: 12345999 ms gives 12345.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 秒数转成 "HH:mm"；null、空串或不是数字时返回 ""
	 */
	public static String parserDateFromSecond(String second) {
		if (second == null || second.length() == 0) {
			return "";
		}
		long time;
		try {
			// trim allows surrounding spaces, so " 60 " parses as 60 seconds.
			time = Long.parseLong(second.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		// Formats in the device's default time zone, so 3600 gives 01:00 in UTC but 09:00 at
		// UTC+8.
		return new SimpleDateFormat("HH:mm").format(new Date(time * 1000));
	}

	/**
	 * 按 pattern 解析（Locale.US），空串或解析失败返回 null
	 */
	public static Date parserDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			// Locale.US keeps English month and day names parsable on devices set to other
			// languages. A new formatter per call avoids sharing SimpleDateFormat, which is not
			// thread-safe.
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 列表里显示的 "MM-dd HH:mm"
	 */
	public static String parserDateFromDate(Date date) {
		if (date == null) {
			return null;
		}
		// Uses the default locale and time zone, matching parserDateFromSecond.
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/**
	 * 请求签名 s：MD5(uid + key) 的前 8 个十六进制字符，uid 为 null 时按 "" 计
	 */
	public static String generateSfromUid(String uid, String key) {
		// A null uid becomes an empty string, but a null key becomes the text null through string
		// concatenation.
		String source = (uid == null ? "" : uid) + key;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Only the first 4 digest bytes are written, as two lowercase hex digits each, giving
			// 8 characters. Masking after the shift removes sign bits, so the byte 0xA7 (-89)
			// yields a7.
			for (int i = 0; i < 4; i++) {
				hex.append(Character.forDigit((digest[i] >> 4) & 0x0f, 16));
				hex.append(Character.forDigit(digest[i] & 0x0f, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these are not expected; they are
			// rethrown unchecked rather than declared.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 公共参数 "s=..&gsid=.."，前面不带分隔符
	 */
	public static String generateCommentURLAfter(String s, String gsid)
			throws UnsupportedEncodingException {
		// Both values are URL-encoded, so a + in gsid becomes %2B. Nulls are sent as empty values,
		// giving s=&gsid=.
		return new StringBuilder("s=").append(URLEncoder.encode(s == null ? "" : s, "UTF-8"))
				.append("&gsid=").append(URLEncoder.encode(gsid == null ? "" : gsid, "UTF-8"))
				.toString();
	}

	// 追加 "name=value&"，value 为 null 时不加
	private static void appendParam(StringBuilder sb, String name, String value)
			throws UnsupportedEncodingException {
		if (value == null) {
			return;
		}
		// Each pair ends with &, so the s and gsid part appended afterwards needs no separator.
		// For example, channelId 12 and s ab give channelId=12&s=ab&gsid=.
		sb.append(name).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
	}

	/**
	 * 频道节目单（201）；p2 调用方总是传 null，未使用
	 */
	public static String generateGetScheduleListURL(String channelId, String p2, int reqType,
			String s, String gsid) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(API_BASE).append("getScheduleList?");
		appendParam(sb, "channelId", channelId);
		return sb.append(generateCommentURLAfter(s, gsid)).toString();
	}

	/**
	 * 检查新版本（214）
	 */
	public static String generateNewVersionURL(String s, String gsid)
			throws UnsupportedEncodingException {
		return new StringBuilder(API_BASE).append("getNewVersion?")
				.append(generateCommentURLAfter(s, gsid)).toString();
	}

	/**
	 * 最近在看（204），page 从 1 开始；p2 调用方总是传 null，未使用
	 */
	public static String generateInterRecentMSGURL(String uid, String p2, String page,
			String count, String s, String gsid) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(API_BASE).append("getRecentLook?");
		// A null uid, page or count is left out entirely rather than sent empty.
		appendParam(sb, "uid", uid);
		appendParam(sb, "page", page);
		appendParam(sb, "count", count);
		return sb.append(generateCommentURLAfter(s, gsid)).toString();
	}

	/**
	 * 节目文件信息（211）；p2、p3 调用方总是传 null，未使用
	 */
	public static String generateFileURL(String epgId, String p2, String p3, int reqType,
			String s, String gsid) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(API_BASE).append("getEpgFile?");
		appendParam(sb, "epgId", epgId);
		return sb.append(generateCommentURLAfter(s, gsid)).toString();
	}

	/**
	 * 节目互动列表（205）；p5 至 p9 调用方总是传 null，未使用
	 */
	public static String generateInterMSGListURL(String epgId, String uid, String startTime,
			String offset, String p5, String p6, String p7, String p8, String p9,
			String s, String gsid) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(API_BASE).append("getInterMsgList?");
		appendParam(sb, "epgId", epgId);
		appendParam(sb, "uid", uid);
		appendParam(sb, "startTime", startTime);
		appendParam(sb, "offset", offset);
		return sb.append(generateCommentURLAfter(s, gsid)).toString();
	}

	/**
	 * 订阅（215，flag "1"）/ 取消订阅（216，flag null）的地址，不含公共参数。
	 * 有 flag 时以 flag 结尾（调用方再加 "&"），没有时以 "&" 结尾。
	 */
	public static String generateSubscribe(String baseUrl, String epgId, String uid, String flag,
			int reqType) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(baseUrl).append('?');
		appendParam(sb, "id", epgId);
		appendParam(sb, "uid", uid);
		if (flag != null) {
			// With id 7, uid 3 and flag 1 the result is base?id=7&uid=3&flag=1. With flag null it
			// is base?id=7&uid=3&.
			sb.append("flag=").append(URLEncoder.encode(flag, "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 202/206/207 的表单：uid、id、text、pic 为 null 时不带；p4、p6 至 p12 调用方总是传 null，未使用
	 */
	public static List<NameValuePair> generatePostEntity(String uid, String id, String text,
			String p4, String pic, String p6, String p7, String p8, String p9, String p10,
			String p11, String p12, int reqType, String s, String gsid) {
		// Optional fields are skipped when null, so a call with only uid and text sends four
		// pairs: uid, text, s and gsid.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (uid != null) {
			params.add(new BasicNameValuePair("uid", uid));
		}
		if (id != null) {
			params.add(new BasicNameValuePair("id", id));
		}
		if (text != null) {
			params.add(new BasicNameValuePair("text", text));
		}
		if (pic != null) {
			params.add(new BasicNameValuePair("pic", pic));
		}
		// s and gsid are always added, even when null.
		params.add(new BasicNameValuePair("s", s));
		params.add(new BasicNameValuePair("gsid", gsid));
		return params;
	}

	/**
	 * 截图（220）的表单
	 */
	public static List<NameValuePair> generatePostImgeEntity(String mediaType, String caption,
			String epgId, String end, String start, String control, String anchor,
			String s, String gsid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("media_type", mediaType));
		params.add(new BasicNameValuePair("caption", caption));
		params.add(new BasicNameValuePair("epg_id", epgId));
		params.add(new BasicNameValuePair("end_time", end));
		params.add(new BasicNameValuePair("start_time", start));
		params.add(new BasicNameValuePair("control", control));
		params.add(new BasicNameValuePair("anchor", anchor));
		params.add(new BasicNameValuePair("s", s));
		params.add(new BasicNameValuePair("gsid", gsid));
		return params;
	}

	// 整个应答按 UTF-8 读成 JSON 对象；读失败或不是 JSON 时返回 null
	private static JSONObject readJson(InputStream in) {
		try {
			// Reads in 1024-character chunks and keeps line breaks, unlike the parser classes,
			// which read line by line in the default charset. The stream is not closed here, so
			// the caller remains responsible for it.
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, count);
			}
			return new JSONObject(sb.toString());
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * {"result":1|0} -> "1"/"0"
	 */
	public static String parserUserLike(InputStream in) {
		JSONObject json = readJson(in);
		if (json == null) {
			return null;
		}
		// A missing result reads as 0 through optInt, so any answer other than 1 maps to 0, the
		// same as an explicit 0.
		return json.optInt("result") == 1 ? "1" : "0";
	}

	/**
	 * 平均分（0..10），可能为 ""；失败为 null
	 */
	public static String parserAverageScore(InputStream in) {
		JSONObject json = readJson(in);
		if (json == null || json.optInt("result") != 1) {
			return null;
		}
		// optString gives an empty string when score is missing, which is where the empty result
		// comes from.
		return json.optString("score");
	}

	/**
	 * 已订阅 "1"，未订阅 "0"，失败 null
	 */
	public static String parserCheckCollection(InputStream in, String id) {
		JSONObject json = readJson(in);
		if (json == null || json.optInt("result") != 1) {
			return null;
		}
		JSONArray list = json.optJSONArray("epgList");
		if (list != null && id != null) {
			for (int i = 0; i < list.length(); i++) {
				// Each element is compared as a string, so a numeric entry 42 still matches the id
				// 42. A null id or a missing list gives 0.
				if (id.equals(list.optString(i))) {
					return "1";
				}
			}
		}
		return "0";
	}

	/**
	 * 截图地址，失败为 null
	 */
	public static String parserSnapShot(InputStream in) {
		JSONObject json = readJson(in);
		if (json == null || json.optInt("result") != 1) {
			return null;
		}
		return json.optString("pic");
	}

	/**
	 * 与 ThreadPool.Worker.resetHttpClient 相同：连接 10 秒、读取 20 秒超时，Wi-Fi 关闭时用 APN 代理
	 */
	public static HttpClient initHttpClient(Context context) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		// setSoTimeout limits the wait between packets, not the length of a whole download.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wm.isWifiEnabled()) {
				Cursor cursor = context.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							String proxyStr = cursor.getString(cursor.getColumnIndex("proxy"));
							String portStr = cursor.getString(cursor.getColumnIndex("port"));
							// The port falls back to 80 when the column is empty or not a number;
							// a proxy host with port abc is used on port 80.
							int port = 80;
							if (portStr != null && portStr.trim().length() > 0) {
								try {
									port = Integer.parseInt(portStr);
								} catch (NumberFormatException e) {
								}
							}
							// Without a proxy host the client connects directly. Any failure in
							// this lookup is swallowed, and the client is still returned without a
							// proxy.
							if (proxyStr != null && proxyStr.trim().length() > 0) {
								httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
										new HttpHost(proxyStr, port));
							}
						}
					} finally {
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
		}
		return httpClient;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, hence the null check before
		// isConnected.
		return info != null && info.isConnected();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		// Draws an opaque rounded rectangle, then draws the source with SRC_IN, so only pixels
		// inside the rectangle keep the bitmap's colour. The grey paint never shows because SRC_IN
		// keeps the source colour. The input is left unchanged, and a new ARGB_8888 bitmap of the
		// same size is returned.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * BitmapDrawable 直接取图；其他按固有大小画出来；没有大小时返回 null
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, not a copy, so recycling the result also affects
			// the drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Colour and shape drawables can report -1 for their intrinsic size, which ends here with
		// null.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are saved and restored so that drawing here does not move or resize the drawable
		// where it is already shown.
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}

	/**
	 * 汉语拼音（小写、不带声调），没有拼音的字符原样保留
	 */
	public static String toPinyin(String text) {
		if (text == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] pinyin = null;
			try {
				// The catch leaves pinyin null, so a format error just keeps the original
				// character.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings takes only the first one. The default ü
				// setting writes ü as u:, so 女 gives nu:. Non-Chinese characters get null and are
				// copied unchanged, so ab新闻 becomes abxinwen.
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
