package com.sina.sinakandian.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post (task 209) and their total number.
 */
public class CommentListData {
	/**
	 * Filled through getList. total_number is the server's total and can exceed the list size
	 * while only some pages are loaded.
	 */
	private ArrayList<CommentData> list = new ArrayList<CommentData>();
	private int total_number;

	public List<CommentData> getList() {
		return list;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public int getTotal_number() {
		return total_number;
	}
}
