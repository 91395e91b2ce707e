package com.sina.sinakandian.data;

import java.io.Serializable;

/**
 * The raw "source" of a post, an HTML anchor naming the client.
 */
public class SourceData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The raw anchor text is kept unparsed; there is no getter.
	 */
	private String source;

	public SourceData(String source) {
		this.source = source;
	}
}
