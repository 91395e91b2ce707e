package com.sina.sinakandian.data;

import java.util.List;

/**
 * A channel's programmes of the day (task 201).
 */
public class ChannelProgramData {
	/**
	 * Null until setProgramList is called.
	 */
	private List<EpgData> programList;

	public void setProgramList(List<EpgData> programList) {
		this.programList = programList;
	}

	public List<EpgData> getProgramList() {
		return programList;
	}
}
