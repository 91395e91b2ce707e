/*
 * Maps a user JSON object onto UserData. Only the JSONObject overload does any work, and the
 * stream overload always returns null. Absent members take the opt* defaults: an empty string, 0
 * or false. A nested "status" is parsed by StatusDataParser, which itself parses a status's "user"
 * back through this class.
 */
package com.sina.sinakandian.parser;

import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.data.UserData;
import com.sina.sinakandian.util.Util;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataParser implements IParser {

	@Override
	public Object parser(InputStream inputStream) {
		return null;
	}

	@Override
	public Object parser(JSONObject jsonObject) throws JSONException {
		UserData userData = new UserData();
		// A null object yields null, and the UserData created above is dropped.
		if (jsonObject == null) {
			userData = null;
		} else {
			// The id is taken from "idstr" as a string, not from a numeric member.
			userData.setId(jsonObject.optString("idstr"));
			userData.setScreen_name(jsonObject.optString("screen_name"));
			userData.setName(jsonObject.optString("name"));
			userData.setProvince(jsonObject.optInt("province"));
			userData.setCity(jsonObject.optInt("city"));
			userData.setLocation(jsonObject.optString("location"));
			userData.setDescription(jsonObject.optString("description"));
			userData.setProfile_image_url(jsonObject.optString("profile_image_url"));
			userData.setUrl(jsonObject.optString("url"));
			userData.setDomain(jsonObject.optString("domain"));
			userData.setGender(jsonObject.optString("gender"));
			userData.setFollower_count(jsonObject.optInt("follower_count"));
			userData.setFriends_count(jsonObject.optInt("friends_count"));
			userData.setFavourites_count(jsonObject.optInt("favourites_count"));
			userData.setStatues_count(jsonObject.optInt("statues_count"));
			userData.setCreated_at(Util.parserDate(jsonObject.optString("created_at"), "EEE MMM dd HH:mm:ss zzz yyyy"));
			userData.setFollowing(jsonObject.optBoolean("following"));
			userData.setAllow_all_act_msg(jsonObject.optBoolean("allow_all_act_msg"));
			userData.setGeo_enable(jsonObject.optBoolean("geo_enable"));
			userData.setVerified(jsonObject.optBoolean("verified"));
			userData.setVerifiedType(jsonObject.optInt("verified_type"));
			// The same "allow_all_act_msg" value feeds both setAllow_all_act_msg and
			// setAllowAllActMsg.
			userData.setAllowAllActMsg(jsonObject.optBoolean("allow_all_act_msg"));
			userData.setAllowAllComment(jsonObject.optBoolean("allow_all_comment"));
			userData.setFollowMe(jsonObject.optBoolean("follow_me"));
			userData.setAvatarLarge(jsonObject.optString("avatar_large"));
			userData.setOnlineStatus(jsonObject.optInt("online_status"));
			if (!jsonObject.isNull("status")) {
				// If the nested status has a non-null errorMsg, StatusDataParser returns null, and
				// that null is stored.
				userData.setStatus((StatusData) ((new StatusDataParser()).parser(jsonObject.getJSONObject("status"))));
			}
			userData.setBiFollowersCount(jsonObject.optInt("bi_followers_count"));	

			userData.setRemark(jsonObject.optString("remark"));
			userData.setLang(jsonObject.optString("lang"));
			userData.setVerifiedReason(jsonObject.optString("verified_reason"));

			userData.setWeihao(jsonObject.optString("weihao"));

			userData.setStatusId(jsonObject.optString("status_id"));
			
		}
		return userData;
	}

}
