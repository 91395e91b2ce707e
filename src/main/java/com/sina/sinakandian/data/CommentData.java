/*
 * One comment on a post, holding its author, the post it belongs to and the comment it answers;
 * only the date, text and user have getters.
 */
package com.sina.sinakandian.data;

import java.util.Date;

/**
 * A comment on a weibo post.
 */
public class CommentData {
	private long id;
	private String idstr;
	private String mid;
	/**
	 * Already a parsed Date, so readers format it themselves.
	 */
	private Date created_at;
	private String text;
	private SourceData source;
	private boolean favorited;
	private boolean truncated;
	private UserData user;
	private StatusData status;
	/**
	 * Same type as the comment itself, so a chain of replies forms a linked sequence through this
	 * field.
	 */
	private CommentData reply_comment;

	public void setId(long id) {
		this.id = id;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	public void setUser(UserData user) {
		this.user = user;
	}

	public UserData getUser() {
		return user;
	}

	public void setStatus(StatusData status) {
		this.status = status;
	}

	public void setReply_comment(CommentData reply_comment) {
		this.reply_comment = reply_comment;
	}
}
