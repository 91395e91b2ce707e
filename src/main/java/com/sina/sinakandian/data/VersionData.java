/*
 * Carries the app-update answer as plain strings set one by one. Only version, download, desc and
 * changelog can be read back. Unlike UserData it is not Serializable, so Util.saveDataFile cannot
 * store it.
 */
package com.sina.sinakandian.data;

/**
 * The latest version of the app (task 214).
 */
public class VersionData {
	private String version;
	private String download;
	private String wapurl;
	private String md5;
	private String desc;
	private String changelog;
	private String prompt;

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getDownload() {
		return download;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public String getChangelog() {
		return changelog;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
}
