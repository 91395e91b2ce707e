/*
 * Holds the list of posts about a programme; the reference is stored and returned as given.
 */
package com.sina.sinakandian.data;

import java.util.List;

/**
 * Posts about a programme (task 205).
 */
public class InterMsgListData {
	private List<InterMsgData> transList;

	public void setTransList(List<InterMsgData> transList) {
		this.transList = transList;
	}

	public List<InterMsgData> getTransList() {
		return transList;
	}
}
