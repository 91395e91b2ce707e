/*
 * A serializable holder for one post annotation, filled only through setters; it has no getters
 * and is carried inside StatusData when a post is serialized.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;

/**
 * An annotation of a weibo post (only the last one of "annotations" is kept).
 */
public class Annotations implements Serializable {
	/**
	 * A fixed version id keeps saved or passed instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id is kept as a long while most of the other values are int or String.
	 */
	private long id;
	private int tp;
	private String text;
	private long st;
	private long et;
	private int ep;
	private int mt;
	private int cId;
	private String fm;
	private String sn;
	private String sap;

	public void setId(long id) {
		this.id = id;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSt(long st) {
		this.st = st;
	}

	public void setEt(long et) {
		this.et = et;
	}

	public void setEp(int ep) {
		this.ep = ep;
	}

	public void setMt(int mt) {
		this.mt = mt;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public void setFm(String fm) {
		this.fm = fm;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSap(String sap) {
		this.sap = sap;
	}
}
