/*
 * A serializable recent-look entry that pairs a post with its programme details and times.
 * StatusData and EpgInfo are serializable too, so the whole entry can travel as an intent extra,
 * and the comment screen reads it under "recentLook".
 */
package com.sina.sinakandian.data;

import java.io.Serializable;

/**
 * One recent-look entry: a user's post about a programme.
 */
public class RecentLookData implements Serializable {
	private static final long serialVersionUID = 1L;

	private StatusData status;
	private String uid;
	private long weiboid;
	/**
	 * Time values are stored as longs; only the post and the programme details have getters.
	 */
	private long nowtime;
	private EpgInfo epgInfo;
	private long epg_starttime;
	private long epg_endtime;
	private long epgpoint;
	private String epgpointpic;

	public void setStatus(StatusData status) {
		this.status = status;
	}

	public StatusData getStatus() {
		return status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setWeiboid(long weiboid) {
		this.weiboid = weiboid;
	}

	public void setNowtime(long nowtime) {
		this.nowtime = nowtime;
	}

	public void setEpgInfo(EpgInfo epgInfo) {
		this.epgInfo = epgInfo;
	}

	public EpgInfo getEpgInfo() {
		return epgInfo;
	}

	public void setEpg_starttime(long epg_starttime) {
		this.epg_starttime = epg_starttime;
	}

	public void setEpg_endtime(long epg_endtime) {
		this.epg_endtime = epg_endtime;
	}

	public void setEpgpoint(long epgpoint) {
		this.epgpoint = epgpoint;
	}

	public void setEpgpointpic(String epgpointpic) {
		this.epgpointpic = epgpointpic;
	}
}
