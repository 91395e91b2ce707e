/*
 * Serializable programme details nested in RecentLookData; only the title has a getter, and the
 * other values are set and carried with the entry.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;

/**
 * The programme of a recent-look entry ("epginfo").
 */
public class EpgInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is kept as a long, unlike the String epgId in EpgData.
	 */
	private long epg_id;
	private String epg_fm;
	private String epg_title;
	private int mediaType;
	private long cid;
	private String epg_list;
	private int comments;
	private int rt;

	public void setEpg_id(long epg_id) {
		this.epg_id = epg_id;
	}

	public void setEpg_fm(String epg_fm) {
		this.epg_fm = epg_fm;
	}

	public void setEpg_title(String epg_title) {
		this.epg_title = epg_title;
	}

	public String getEpg_title() {
		return epg_title;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setEpg_list(String epg_list) {
		this.epg_list = epg_list;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public void setRt(int rt) {
		this.rt = rt;
	}
}
