/*
 * Holds category names in display order and, for each name, its channel list. Both collections
 * start empty and are filled by callers through the live references the getters return.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Category ("sortName") names in order, and each category's channels.
 */
public class CategoryData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<String> categoryName = new ArrayList<String>();
	/**
	 * HashMap keeps no order, so the display order comes from categoryName.
	 */
	private HashMap<String, List<TVData>> tvList = new HashMap<String, List<TVData>>();

	public List<String> getCategoryName() {
		return categoryName;
	}

	public Map<String, List<TVData>> getTvList() {
		return tvList;
	}
}
