/*
 * A serializable record of one hot-list programme, kept in NowPlayListData. Most values are
 * strings; overTime and epgPoint are int and timestamp is long. Getters exist for the id, play,
 * start and end times, channel name and image, programme image, media type and recording flag; the
 * other fields are only set.
 */
package com.sina.sinakandian.data;

import java.io.Serializable;

/**
 * A programme on air in the hot list (task 202).
 */
public class NowPlayData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String epgId;
	private String play;
	private String title;
	/**
	 * The start and end times are strings, so any comparison with timestamp needs a conversion
	 * first.
	 */
	private String startTime;
	private String endTime;
	/**
	 * overTime and epgPoint are plain ints, set only.
	 */
	private int overTime;
	private int epgPoint;
	private String source;
	private String tvId;
	private long timestamp;
	private String tvName;
	private String tvImg;
	private String epgImg;
	private String createAuthor;
	private String createId;
	private String mediaType;
	/**
	 * The recording flag is a string here too, so checks compare text rather than a boolean.
	 */
	private String isRecording;
	/**
	 * The play count is a string, set only.
	 */
	private String playCount;

	public void setEpgId(String epgId) {
		this.epgId = epgId;
	}

	public String getEpgId() {
		return epgId;
	}

	public void setPlay(String play) {
		this.play = play;
	}

	public String getPlay() {
		return play;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setOverTime(int overTime) {
		this.overTime = overTime;
	}

	public void setEpgPoint(int epgPoint) {
		this.epgPoint = epgPoint;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTvId(String tvId) {
		this.tvId = tvId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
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

	public void setEpgImg(String epgImg) {
		this.epgImg = epgImg;
	}

	public String getEpgImg() {
		return epgImg;
	}

	public void setCreateAuthor(String createAuthor) {
		this.createAuthor = createAuthor;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setIsRecording(String isRecording) {
		this.isRecording = isRecording;
	}

	public String getIsRecording() {
		return isRecording;
	}

	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}
}
