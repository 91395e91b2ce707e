/*
 * A serializable wrapper for one list of recent-look entries; the list reference is stored and
 * returned as given, so changes made through it show in this object.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;
import java.util.List;

/**
 * One user's recent-look entries.
 */
public class RecentLookListData implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<RecentLookData> list;

	public void setList(List<RecentLookData> list) {
		this.list = list;
	}

	public List<RecentLookData> getList() {
		return list;
	}
}
