/*
 * A serializable channel record that carries the programme on air as EpgData. compare ignores the
 * instance it is called on and uses only its two arguments, so any instance can serve as the
 * comparator.
 */
package com.sina.sinakandian.data;

import com.sina.sinakandian.util.Util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A channel and the programme on air. As a comparator it orders channels by the pinyin of
 * tv_name, ignoring case, channels without a name first.
 */
public class TVData implements Comparator<TVData>, Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String tv_name;
	private String pid;
	private String aid;
	private String hot;
	private String img;
	private EpgData epgData;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTv_name(String tv_name) {
		this.tv_name = tv_name;
	}

	public String getTv_name() {
		return tv_name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}

	public void setEpgData(EpgData epgData) {
		this.epgData = epgData;
	}

	public EpgData getEpgData() {
		return epgData;
	}

	@Override
	public int compare(TVData lhs, TVData rhs) {
		// Names are turned into pinyin first, so Chinese names sort by their romanized spelling; a
		// null result is handled as a missing name.
		String left = Util.toPinyin(lhs.getTv_name());
		String right = Util.toPinyin(rhs.getTv_name());
		if (left == null) {
			// Two null names give 0, and a null on the left alone gives -1, so that channel sorts
			// first.
			return right == null ? 0 : -1;
		}
		if (right == null) {
			return 1;
		}
		// The comparison ignores case, so names that differ only in case compare as equal.
		return left.compareToIgnoreCase(right);
	}
}
