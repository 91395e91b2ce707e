package com.sina.sinakandian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sina.sinakandian.KandianTestRunner;
import com.sina.sinakandian.data.TVData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(KandianTestRunner.class)
public class UtilTest {

	private static InputStream in(String json) {
		return new ByteArrayInputStream(json.getBytes());
	}

	@Test
	public void datesAndTimes() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		assertEquals(1306835215000L, Util.parserDate("Tue May 31 17:46:55 +0800 2011",
				"EEE MMM dd HH:mm:ss zzz yyyy").getTime());
		assertNull(Util.parserDate("", "EEE MMM dd HH:mm:ss zzz yyyy"));
		assertEquals("17:46", Util.parserDateFromSecond("1306835215"));
		assertEquals("", Util.parserDateFromSecond(null));
		assertEquals("", Util.parserDateFromSecond(""));
		assertEquals("05-31 17:46", Util.parserDateFromDate(new java.util.Date(1306835215000L)));
		assertNull(Util.parserDateFromDate(null));
	}

	@Test
	public void urlsCarryEncodedValuesAndTheCommonTail() throws Exception {
		assertEquals("s=a+b&gsid=g%26h", Util.generateCommentURLAfter("a b", "g&h"));
		String tail = Util.generateCommentURLAfter("s1", "g1");
		// the callers join the subscribe URL and the tail as in EpgContentActivity
		assertEquals("http://x/create?id=7&uid=1001&flag=1&s=s1&gsid=g1",
				Util.generateSubscribe("http://x/create", "7", "1001", "1", 215) + "&" + tail);
		assertEquals("http://x/del?id=7&uid=1001&s=s1&gsid=g1",
				Util.generateSubscribe("http://x/del", "7", "1001", null, 216) + tail);
		assertEquals("http://api.weibo.cn/2/kandian/getInterMsgList?epgId=7&uid=1001&startTime=100&offset=0&s=s1&gsid=g1",
				Util.generateInterMSGListURL("7", "1001", "100", "0", null, null, null, null, null, "s1", "g1"));
		assertEquals("http://api.weibo.cn/2/kandian/getRecentLook?uid=1001&page=2&count=50&s=s1&gsid=g1",
				Util.generateInterRecentMSGURL("1001", null, "2", "50", "s1", "g1"));
	}

	@Test
	public void formsHoldOnlyTheGivenFields() {
		List<NameValuePair> post = Util.generatePostEntity("1001", "7", "text", null, "http://p.png", null,
				null, null, null, null, null, null, 206, "s1", "g1");
		assertEquals("[uid=1001, id=7, text=text, pic=http://p.png, s=s1, gsid=g1]", post.toString());
		List<NameValuePair> hot = Util.generatePostEntity("1001", null, null, null, null, null, null, null,
				null, null, null, null, 202, "s1", "g1");
		assertEquals("[uid=1001, s=s1, gsid=g1]", hot.toString());
		assertEquals("[media_type=6, caption=60, epg_id=7, end_time=200, start_time=100, control=no, "
				+ "anchor=-1, s=s1, gsid=g1]", Util.generatePostImgeEntity("6", "60", "7", "200", "100", "no",
				"-1", "s1", "g1").toString());
	}

	@Test
	public void answerReaders() {
		assertEquals("1", Util.parserUserLike(in("{'result':1}")));
		assertEquals("0", Util.parserUserLike(in("{'result':0}")));
		assertNull(Util.parserUserLike(in("<html>")));
		assertEquals("1", Util.parserCheckCollection(in("{'result':1,'epgList':['7']}"), "7"));
		assertEquals("0", Util.parserCheckCollection(in("{'result':1,'epgList':[]}"), "7"));
		assertNull(Util.parserCheckCollection(in("{'result':0}"), "7"));
		assertEquals("7.5", Util.parserAverageScore(in("{'result':1,'score':'7.5'}")));
		assertEquals("", Util.parserAverageScore(in("{'result':1,'score':''}")));
		assertEquals("http://p.png", Util.parserSnapShot(in("{'result':1,'pic':'http://p.png'}")));
		assertNull(Util.parserSnapShot(in("{'result':0}")));
	}

	@Test
	public void channelsSortByPinyin() {
		assertEquals("hunanweishi", Util.toPinyin("湖南卫视"));
		assertNull(Util.toPinyin(null));
		List<TVData> channels = new ArrayList<TVData>();
		for (String name : new String[] { "浙江卫视", "安徽卫视", "CCTV-1", null, "湖南卫视", "北京卫视" }) {
			TVData tv = new TVData();
			tv.setTv_name(name);
			channels.add(tv);
		}
		Collections.sort(channels, new TVData());
		StringBuilder order = new StringBuilder();
		for (TVData tv : channels) {
			order.append(tv.getTv_name()).append(' ');
		}
		assertEquals("null 安徽卫视 北京卫视 CCTV-1 湖南卫视 浙江卫视 ", order.toString());
	}
}
