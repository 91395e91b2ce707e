/*
 * Feeds each parser a refusal code, an error object or text that is not JSON, and expects null
 * rather than an exception or an empty result. The JSON here uses single quotes, which the
 * org.json reader accepts.
 */
package com.sina.sinakandian.parser;

import static org.junit.Assert.assertNull;

import com.sina.sinakandian.KandianTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(KandianTestRunner.class)
public class NewParsersTest {

	private static InputStream in(String json) {
		return new ByteArrayInputStream(json.getBytes());
	}

	@Test
	public void refusalsAndBadJsonGiveNull() {
		String refused = "{'code':'A0002','data':[]}";
		assertNull(new ChannelProgramDataParser(RuntimeEnvironment.getApplication()).parser(in(refused)));
		assertNull(new HotTagsDataParser(RuntimeEnvironment.getApplication()).parser(in(refused)));
		assertNull(new NowPlayListDataParser().parser(in(refused)));
		assertNull(new SimpleCommonDataParser().parser(in("{'code':'A0002','data':''}")));
		assertNull(new CommentListDataParser().parser(in("{'error':'no such post'}")));
		assertNull(new InterMsgListDataParser().parser(in("not json")));
	}
}
