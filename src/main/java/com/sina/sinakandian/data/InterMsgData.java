/*
 * Wraps one post with counters about it; only the post has a getter, and the other fields are set
 * and held.
 */
package com.sina.sinakandian.data;

/**
 * A post about a programme (task 205).
 */
public class InterMsgData {
	private StatusData status;
	private int type;
	private int comments;
	private int time;
	private int rt;

	public void setStatus(StatusData status) {
		this.status = status;
	}

	public StatusData getStatus() {
		return status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setRt(int rt) {
		this.rt = rt;
	}
}
