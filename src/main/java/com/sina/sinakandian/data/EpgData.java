/*
 * A serializable programme record whose fields are all strings, including the times and the
 * recording flag, so callers must convert them. It is also nested in TVData as the programme on
 * air.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;

/**
 * A programme (epg). Start and end are epoch seconds as strings.
 */
public class EpgData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String epgId;
	private String title;
	private String startTime;
	/**
	 * The field is spelled endtTime, and its setter and getter use the same spelling.
	 */
	private String endtTime;
	private String img;
	private String epgType;
	private String source;
	private String tvName;
	private String tvImg;
	/**
	 * The recording flag is stored as a string and has no getter here.
	 */
	private String isRecording;

	public void setEpgId(String epgId) {
		this.epgId = epgId;
	}

	public String getEpgId() {
		return epgId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setEndtTime(String endtTime) {
		this.endtTime = endtTime;
	}

	public String getEndtTime() {
		return endtTime;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}

	public void setEpgType(String epgType) {
		this.epgType = epgType;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTvName(String tvName) {
		this.tvName = tvName;
	}

	public String getTvName() {
		return tvName;
	}

	public void setTvImg(String tvImg) {
		this.tvImg = tvImg;
	}

	public String getTvImg() {
		return tvImg;
	}

	public void setIsRecording(String isRecording) {
		this.isRecording = isRecording;
	}
}
