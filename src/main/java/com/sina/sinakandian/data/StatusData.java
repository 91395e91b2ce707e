/*
 * A serializable post holding its author, an optional retweeted post, picture links, counts and an
 * annotation. The comment screen reads the id, text, author, creation date, thumbnail and comment
 * count; the other fields are only set. Nested objects, UserData, SourceData, Annotations,
 * VisibleData and the retweeted StatusData, must also be serializable for the whole post to
 * serialize.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A weibo post.
 */
public class StatusData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is added to the comment-list URL and sent as the "sid" string when a comment is
	 * written.
	 */
	private long id;
	/**
	 * A Date object, which the comment screen formats through Util.parserDateFromDate.
	 */
	private Date created_at;
	private String text;
	private SourceData source;
	private boolean favorited;
	private boolean truncated;
	private String in_reply_to_screen_name;
	private long in_reply_to_status_id;
	private long in_reply_to_user_id;
	/**
	 * Null or empty means no picture, and the comment screen then leaves the content image as it
	 * is.
	 */
	private String thumbnail_pic;
	private String original_pic;
	private String bmiddle_pic;
	private String geo;
	private String mid;
	private UserData user;
	/**
	 * Same type as the post, so serializing a repost also writes the original post.
	 */
	private StatusData retweeted_status;
	private int repostsCount;
	/**
	 * Shown in the comment screen's header until the list's total_number replaces it.
	 */
	private int commentsCount;
	private Annotations annotations;
	private VisibleData visible;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setSource(SourceData source) {
		this.source = source;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	public void setIn_reply_to_screen_name(String in_reply_to_screen_name) {
		this.in_reply_to_screen_name = in_reply_to_screen_name;
	}

	public void setIn_reply_to_status_id(long in_reply_to_status_id) {
		this.in_reply_to_status_id = in_reply_to_status_id;
	}

	public void setIn_reply_to_user_id(long in_reply_to_user_id) {
		this.in_reply_to_user_id = in_reply_to_user_id;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public UserData getUser() {
		return user;
	}

	public void setRetweeted_status(StatusData retweeted_status) {
		this.retweeted_status = retweeted_status;
	}

	public void setRepostsCount(int repostsCount) {
		this.repostsCount = repostsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setAnnotations(Annotations annotations) {
		this.annotations = annotations;
	}

	public void setVisible(VisibleData visible) {
		this.visible = visible;
	}
}
