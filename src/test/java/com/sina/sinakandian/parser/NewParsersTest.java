package com.sina.sinakandian.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sina.sinakandian.KandianTestRunner;
import com.sina.sinakandian.data.ChannelProgramData;
import com.sina.sinakandian.data.CommentData;
import com.sina.sinakandian.data.CommentListData;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.InterMsgData;
import com.sina.sinakandian.data.InterMsgListData;
import com.sina.sinakandian.data.NowPlayListData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(KandianTestRunner.class)
public class NewParsersTest {

	private static InputStream in(String json) {
		return new ByteArrayInputStream(json.getBytes());
	}

	@Test
	public void envelopeListsGiveTheirElementsAndOtherCodesGiveNull() {
		String programmes = "{'code':'A0001','data':[{'epgId':'7','title':'News','startTime':'100','endTime':'200'},"
				+ "{'epgId':'8','epg_title':'Film','channel':'CCTV-6'}]}";
		List<EpgData> schedule = ((ChannelProgramData) new ChannelProgramDataParser(RuntimeEnvironment
				.getApplication()).parser(in(programmes))).getProgramList();
		assertEquals(2, schedule.size());
		assertEquals("News", schedule.get(0).getTitle());
		assertEquals("200", schedule.get(0).getEndtTime());
		List<EpgData> tags = (List<EpgData>) new HotTagsDataParser(RuntimeEnvironment.getApplication())
				.parser(in(programmes));
		assertEquals("Film", tags.get(1).getTitle());
		assertEquals("CCTV-6", tags.get(1).getTvName());
		NowPlayListData hot = (NowPlayListData) new NowPlayListDataParser().parser(in(
				"{'code':'A0001','data':[{'epgId':'7','play':'News','tvName':'CCTV-1','playCount':'3'}]}"));
		assertEquals("News", hot.getmNowPlayListData().get(0).getPlay());
		assertEquals("CCTV-1", hot.getmNowPlayListData().get(0).getTvName());

		String refused = "{'code':'A0002','data':[]}";
		assertNull(new ChannelProgramDataParser(RuntimeEnvironment.getApplication()).parser(in(refused)));
		assertNull(new HotTagsDataParser(RuntimeEnvironment.getApplication()).parser(in(refused)));
		assertNull(new NowPlayListDataParser().parser(in(refused)));
		assertNull(new InterMsgListDataParser().parser(in("not json")));
	}

	@Test
	public void postsOfAProgrammeStayAListTheScreenCanAddTo() {
		InterMsgListData posts = (InterMsgListData) new InterMsgListDataParser().parser(in(
				"{'code':'A0001','data':[{'type':1,'comments':2,'c':{'wb':{'id':5,'text':'hi',"
						+ "'user':{'screen_name':'lili'}}}}]}"));
		List<InterMsgData> list = posts.getTransList();
		assertEquals("lili", list.get(0).getStatus().getUser().getScreen_name());
		list.add(0, new InterMsgData());
		assertEquals(2, list.size());
	}

	@Test
	public void playUrlAndCommentListAnswers() {
		assertEquals("http://inner.kandian.com/play/7.m3u8", new SimpleCommonDataParser().parser(
				in("{'code':'A0001','data':'http://inner.kandian.com/play/7.m3u8'}")));
		assertNull(new SimpleCommonDataParser().parser(in("{'code':'A0002','data':''}")));

		CommentListData comments = (CommentListData) new CommentListDataParser().parser(in(
				"{'total_number':31,'comments':[{'id':9,'text':'good','user':{'screen_name':'xm'}}]}"));
		assertEquals(31, comments.getTotal_number());
		CommentData comment = comments.getList().get(0);
		assertEquals("good", comment.getText());
		assertEquals("xm", comment.getUser().getScreen_name());
		assertNull(new CommentListDataParser().parser(in("{'error':'no such post'}")));
	}
}
