/*
 * Holds one user's profile as plain fields filled through setters. Only the screen name, profile
 * image url and large avatar have getters, so those three are the values other code can read back.
 * The class is Serializable, so a whole instance can be stored and restored with Java object
 * serialization, together with the StatusData it points to.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A weibo user.
 */
public class UserData implements Serializable {
	/**
	 * Fixed at 1 so that stored instances still deserialize after compatible field changes.
	 * Changing this value makes old stored copies fail to read, and Util.readDataFile then returns
	 * null for them.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String screen_name;
	private String name;
	/**
	 * Province and city are kept as integer codes, not names; the readable place text goes in
	 * location.
	 */
	private int province;
	private int city;
	private String location;
	private String description;
	private String profile_image_url;
	private String url;
	private String domain;
	private String gender;
	private int follower_count;
	private int friends_count;
	private int favourites_count;
	private int statues_count;
	/**
	 * Stored as a Date, so text has to be parsed before it is set. Util.parserDate does that and
	 * gives null for empty or unparsable text, which leaves this field null.
	 */
	private Date created_at;
	private boolean following;
	private boolean allow_all_act_msg;
	private boolean geo_enable;
	private boolean verified;
	private int verifiedType;
	private boolean allowAllActMsg;
	private boolean allowAllComment;
	private boolean followMe;
	private String avatarLarge;
	private int onlineStatus;
	/**
	 * The nested post is written along with the user during serialization. StatusData must
	 * therefore be serializable too; otherwise writing a user with a non-null status throws
	 * NotSerializableException, which Util.saveDataFile only prints.
	 */
	private StatusData status;
	private int biFollowersCount;
	private String remark;
	private String lang;
	private String verifiedReason;
	private String weihao;
	/**
	 * The post id is kept as a String next to the full status object, so it can be set without a
	 * StatusData.
	 */
	private String statusId;

	public void setId(String id) {
		this.id = id;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setFollower_count(int follower_count) {
		this.follower_count = follower_count;
	}

	public void setFriends_count(int friends_count) {
		this.friends_count = friends_count;
	}

	public void setFavourites_count(int favourites_count) {
		this.favourites_count = favourites_count;
	}

	public void setStatues_count(int statues_count) {
		this.statues_count = statues_count;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public void setAllow_all_act_msg(boolean allow_all_act_msg) {
		this.allow_all_act_msg = allow_all_act_msg;
	}

	public void setGeo_enable(boolean geo_enable) {
		this.geo_enable = geo_enable;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public void setVerifiedType(int verifiedType) {
		this.verifiedType = verifiedType;
	}

	public void setAllowAllActMsg(boolean allowAllActMsg) {
		this.allowAllActMsg = allowAllActMsg;
	}

	public void setAllowAllComment(boolean allowAllComment) {
		this.allowAllComment = allowAllComment;
	}

	public void setFollowMe(boolean followMe) {
		this.followMe = followMe;
	}

	public void setAvatarLarge(String avatarLarge) {
		this.avatarLarge = avatarLarge;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public void setStatus(StatusData status) {
		this.status = status;
	}

	public void setBiFollowersCount(int biFollowersCount) {
		this.biFollowersCount = biFollowersCount;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setVerifiedReason(String verifiedReason) {
		this.verifiedReason = verifiedReason;
	}

	public void setWeihao(String weihao) {
		this.weihao = weihao;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
}
