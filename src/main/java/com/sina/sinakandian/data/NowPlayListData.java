/*
 * A serializable wrapper that lets the whole hot list be written and read as one object; the list
 * instance and its items must also be serializable for writing to succeed.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;
import java.util.List;

/**
 * The hot list (task 202), saved to hotplay.dat.
 */
public class NowPlayListData implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<NowPlayData> mNowPlayListData;

	public void setmNowPlayListData(List<NowPlayData> mNowPlayListData) {
		this.mNowPlayListData = mNowPlayListData;
	}

	public List<NowPlayData> getmNowPlayListData() {
		return mNowPlayListData;
	}
}
