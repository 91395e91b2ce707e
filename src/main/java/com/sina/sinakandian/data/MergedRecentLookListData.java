package com.sina.sinakandian.data;

import java.io.Serializable;
import java.util.List;

/**
 * Recent-look entries grouped per user (task 204), saved to recentlook.dat.
 */
public class MergedRecentLookListData implements Serializable {
	/**
	 * Saved to recentlook.dat, so every nested type must be Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private List<RecentLookListData> list;

	public void setList(List<RecentLookListData> list) {
		this.list = list;
	}

	public List<RecentLookListData> getList() {
		return list;
	}
}
