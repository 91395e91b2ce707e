/*
 * Stand-in for the app's servers (api.weibo.cn, api.new.weibo.cn, api.tvguide.example, inner.kandian.com,
 * image.kandian.net), for the tests and the start. It answers by path whatever the host (the app reaches it as
 * an HTTP proxy; https as CONNECT and then TLS through it), as written down in stubs/README.md. Answers are
 * computed from the data files beside this class (accounts.tsv, tv.json, seed_posts.tsv, version.json) and the
 * in-memory state.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class KandianServer implements HttpHandler {

	private static final String IMG = "http://image.kandian.net/";
	private static final String DOWNLOAD = "/2/kandian/download/";

	private static class Account {
		String account, password, uid, name;
	}

	private static class Channel {
		String id, name, sortName;
		int index; // 1-based, part of the epgId
		JSONArray programmes;
	}

	// one programme on one day
	private static class Prog {
		String epgId, title;
		Channel channel;
		long start, end;
	}

	private static class Post {
		long id, time;
		Account user;
		String epgId, text, pic;
		List<Comment> comments = new ArrayList<Comment>();
	}

	private static class Comment {
		long id, time;
		Account user;
		String text;
		Post post;
	}

	private final ServerSocket mFront; // the port the app is given: CONNECT -> mTls, anything else -> mServer
	private final HttpServer mServer;
	private final HttpsServer mTls;
	private final File mDataDir;
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> mSessions = new HashMap<String, Account>();
	private final List<String> mSortNames = new ArrayList<String>();
	private final List<Channel> mChannels = new ArrayList<Channel>();
	private final List<Post> mPosts = new ArrayList<Post>(); // oldest first
	private final Map<String, List<String>> mSubscriptions = new HashMap<String, List<String>>(); // uid -> epgIds
	private final Map<String, Map<String, Integer>> mScores = new HashMap<String, Map<String, Integer>>(); // epgId -> uid -> score
	private final JSONObject mVersion;
	private long mNextId = 10001;

	/**
	 * Binds 127.0.0.1 (port 0 = a free port); data from -Dstandin.data, else stubs/standin; the certificate from
	 * target/standin.p12 (made by the build).
	 */
	public static KandianServer start(int port) throws IOException {
		String dir = System.getProperty("standin.data");
		System.setProperty("sun.net.httpserver.nodelay", "true"); // no 40 ms Nagle wait per answer (see front())
		KandianServer server = new KandianServer(new File(dir != null ? dir : "stubs/standin"), port);
		server.mServer.start();
		server.mTls.start();
		daemon(server::accept);
		return server;
	}

	public int getPort() {
		return mFront.getLocalPort();
	}

	public void stop() {
		close(mFront);
		mServer.stop(0);
		mTls.stop(0);
	}

	private KandianServer(File dataDir, int port) throws IOException {
		mDataDir = dataDir;
		try {
			for (String[] f : tsv("accounts.tsv")) {
				Account a = new Account();
				a.account = f[0];
				a.password = f[1];
				a.uid = f[2];
				a.name = f[3];
				mAccounts.put(a.account, a);
			}
			JSONArray categories = new JSONObject(read("tv.json")).getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.getJSONObject(i);
				mSortNames.add(c.getString("sortName"));
				JSONArray channels = c.getJSONArray("channels");
				for (int j = 0; j < channels.length(); j++) {
					Channel ch = new Channel();
					ch.id = channels.getJSONObject(j).getString("id");
					ch.name = channels.getJSONObject(j).getString("name");
					ch.programmes = channels.getJSONObject(j).getJSONArray("programmes");
					ch.sortName = c.getString("sortName");
					ch.index = mChannels.size() + 1;
					mChannels.add(ch);
				}
			}
			mVersion = new JSONObject(read("version.json"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		long now = now();
		for (String[] f : tsv("seed_posts.tsv")) {
			long at = f[2].equals("now") ? now : at(LocalDate.now(), f[2]);
			Prog p = onAir(channel(f[1]), at);
			addPost(mAccounts.get(f[0]), p.epgId, f[3], picture(p));
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		mServer.createContext("/", this);
		mTls = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		mTls.setHttpsConfigurator(new HttpsConfigurator(tls()));
		mTls.createContext("/", this);
		mFront = new ServerSocket(port, 50, loopback);
	}

	// the self-signed certificate for api.weibo.cn and the other hosts, which the tests' JVM trusts (pom.xml)
	private static SSLContext tls() throws IOException {
		char[] password = "standin".toCharArray();
		try (InputStream in = new FileInputStream("target/standin.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	// ---- the front port: a proxy's CONNECT is answered and tunnelled to mTls, anything else goes to mServer ----

	private void accept() {
		while (true) {
			try {
				Socket client = mFront.accept();
				daemon(() -> front(client));
			} catch (IOException e) {
				return; // stopped
			}
		}
	}

	private void front(Socket client) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					close(client);
					return;
				}
				head.write(b);
			}
			boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
			Socket server = new Socket(mFront.getInetAddress(), (connect ? mTls : mServer).getAddress().getPort());
			client.setTcpNoDelay(true); // each piece goes on at once, as from the servers
			server.setTcpNoDelay(true);
			if (connect) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				server.getOutputStream().write(head.toByteArray());
			}
			daemon(() -> pipe(server, client));
			pipe(client, server);
		} catch (IOException e) {
			close(client);
		}
	}

	// copies until either side ends, then closes both
	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// one side went away
		}
		close(from);
		close(to);
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException { // both servers call it
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			params(ex.getRequestURI().getRawQuery(), p);
			params(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
			if (path.endsWith(".jpg") || path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			if (path.equals(DOWNLOAD + mVersion.optString("file"))) {
				File file = new File(mDataDir, mVersion.optString("file"));
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
				return;
			}
			if (path.startsWith("/2/") && !(ex instanceof HttpsExchange)) { // session-bearing: over TLS only
				send(ex, 403, "text/plain; charset=UTF-8", ("https only: " + path).getBytes("UTF-8"));
				return;
			}
			Object answer = answer(path, p);
			if (answer == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes("UTF-8"));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private Object answer(String path, Map<String, String> p) throws JSONException {
		long now = now();
		Account user = mSessions.get(p.get("gsid"));
		Prog prog = programme(p.get("id"));
		switch (path) {
		case "/2/account/login": { // 212
			Account a = mAccounts.get(p.get("account"));
			if (a == null || !a.password.equals(p.get("password"))) {
				return obj("errno", "-100", "errmsg", "帐号或密码错误");
			}
			String gsid = UUID.randomUUID().toString().replace("-", "");
			mSessions.put(gsid, a);
			return obj("uid", a.uid, "gsid", gsid);
		}
		case "/kandian/ezhunGetTvCategory": { // 20
			JSONArray data = new JSONArray();
			for (String sortName : mSortNames) {
				JSONArray tvList = new JSONArray();
				for (Channel ch : mChannels) {
					if (ch.sortName.equals(sortName)) {
						tvList.put(obj("id", ch.id, "tv_name", ch.name, "img", icon(ch), "epgList", epg(onAir(ch, now))));
					}
				}
				data.put(obj("sortName", sortName, "tvList", tvList));
			}
			return obj("code", "A0001", "data", data);
		}
		case "/2/kandian/getScheduleList": { // 201
			JSONArray data = new JSONArray();
			Channel ch = channel(p.get("channelId"));
			if (ch != null) {
				for (Prog e : programmes(ch, LocalDate.now())) {
					data.put(epg(e));
				}
			}
			return obj("code", "A0001", "data", data);
		}
		case "/2/kandian/getViewPlayList": { // 202
			List<Prog> playing = new ArrayList<Prog>();
			for (Channel ch : mChannels) {
				playing.add(onAir(ch, now));
			}
			JSONArray data = new JSONArray();
			for (Prog e : mostPosted(playing)) {
				data.put(obj("epgId", e.epgId, "play", e.title, "startTime", String.valueOf(e.start),
						"endTime", String.valueOf(e.end), "tvName", e.channel.name, "tvImg", icon(e.channel),
						"epgImg", picture(e), "mediaType", "6", "isRecording", "0",
						"playCount", String.valueOf(postsAbout(e.epgId).size())));
			}
			return obj("code", "A0001", "data", data);
		}
		case "/2/kandian/getRecentLook": { // 204
			Map<String, List<Post>> groups = new LinkedHashMap<String, List<Post>>();
			for (Post post : newestFirst(mPosts)) {
				if (!groups.containsKey(post.user.uid)) {
					groups.put(post.user.uid, new ArrayList<Post>());
				}
				groups.get(post.user.uid).add(post);
			}
			JSONArray result = new JSONArray();
			for (List<Post> group : page(new ArrayList<List<Post>>(groups.values()), p, 20)) {
				JSONArray recent = new JSONArray();
				for (Post post : group) {
					Prog e = programme(post.epgId);
					recent.put(obj("uid", post.user.uid, "weiboid", post.id, "nowtime", post.time,
							"weiboinfo", status(post),
							"epginfo", obj("epg_id", Long.parseLong(e.epgId), "epg_title", e.title, "mediaType", 6,
									"comments", post.comments.size()),
							"epg_starttime", e.start, "epg_endtime", e.end));
				}
				result.put(obj("result", recent));
			}
			return obj("count", result.length(), "result", result);
		}
		case "/2/kandian/getInterMsgList": { // 205
			JSONArray data = new JSONArray();
			for (Post post : newestFirst(postsAbout(p.get("epgId")))) {
				data.put(obj("type", 1, "comments", post.comments.size(), "time", post.time, "rt", 0,
						"c", obj("wb", status(post))));
			}
			return obj("code", "A0001", "data", data);
		}
		case "/2/kandian/sendWeibo": // 206
			if (user == null || prog == null) {
				return obj("errorMsg", user == null ? "请先登录" : "没有这个节目");
			}
			return status(addPost(user, prog.epgId, opt(p, "text"), opt(p, "pic")));
		case "/2/kandian/discussProxyComment": { // 207
			Post post = post(p.get("id"));
			if (user == null || post == null) {
				return obj("error", user == null ? "请先登录" : "没有这条微博");
			}
			Comment c = new Comment();
			c.id = mNextId++;
			c.time = now;
			c.user = user;
			c.text = opt(p, "text");
			c.post = post;
			post.comments.add(c);
			return comment(c);
		}
		case "/2/kandian/getCommentList": { // 209
			Post post = post(p.get("id"));
			List<Comment> all = post == null ? new ArrayList<Comment>() : newestFirst(post.comments);
			JSONArray comments = new JSONArray();
			for (Comment c : page(all, p, 20)) {
				comments.put(comment(c));
			}
			return obj("total_number", all.size(), "comments", comments);
		}
		case "/2/kandian/getEpgFile": // 211
			if (programme(p.get("epgId")) == null) {
				return obj("code", "A0002", "data", "");
			}
			return obj("code", "A0001", "data", obj("serverTime", String.valueOf(now), "epg_media_type", "6"));
		case "/2/kandian/getNewVersion": // 214
			return obj("version", mVersion.getString("version"),
					"download", "http://api.weibo.cn" + DOWNLOAD + mVersion.getString("file"),
					"desc", mVersion.getString("desc"), "changelog", mVersion.getString("changelog"));
		case "/2/kandian/favorites_create": // 215
			if (user == null || prog == null) {
				return obj("result", 0);
			}
			if (!subscriptions(user).contains(prog.epgId)) {
				subscriptions(user).add(prog.epgId);
			}
			return obj("result", 1);
		case "/2/kandian/favorites_delFavoritesList": // 216
			if (user == null) {
				return obj("result", 0);
			}
			subscriptions(user).remove(p.get("id"));
			return obj("result", 1);
		case "/2/kandian/NewGetFavList": { // 217
			if (user == null) {
				return obj("result", 0);
			}
			JSONArray epgList = new JSONArray();
			for (String epgId : page(subscriptions(user), p, 10, 10)) {
				Prog e = programme(epgId);
				epgList.put(epg(e).put("tv_name", e.channel.name).put("tv_img", icon(e.channel)));
			}
			return obj("result", 1, "epgList", epgList);
		}
		case "/2/kandian/favorites_checkEpg": { // 218
			if (user == null) {
				return obj("result", 0);
			}
			JSONArray epgList = new JSONArray();
			if (subscriptions(user).contains(p.get("id"))) {
				epgList.put(p.get("id"));
			}
			return obj("result", 1, "epgList", epgList);
		}
		case "/2/kandian/snapshot_sinalive": { // 220
			Prog e = programme(p.get("epg_id"));
			int caption = number(p.get("caption"), -1);
			if (e == null || caption < 0) {
				return obj("result", 0);
			}
			return obj("result", 1, "pic", IMG + "snapshot/" + e.epgId + "_" + caption + ".png");
		}
		case "/2/kandian/getAverageScore": { // 222
			Map<String, Integer> scores = prog == null ? null : mScores.get(prog.epgId);
			if (scores == null || scores.isEmpty()) {
				return obj("result", 1, "score", "");
			}
			double sum = 0;
			for (int s : scores.values()) {
				sum += s;
			}
			return obj("result", 1, "score", String.format(Locale.US, "%.1f", sum / scores.size()));
		}
		case "/2/kandian/setProgramScore": { // 223
			int score = number(p.get("score"), -1);
			if (user == null || prog == null || score < 0 || score > 10) {
				return obj("result", 0);
			}
			if (!mScores.containsKey(prog.epgId)) {
				mScores.put(prog.epgId, new HashMap<String, Integer>());
			}
			mScores.get(prog.epgId).put(user.uid, score); // a later score replaces the earlier one
			return obj("result", 1);
		}
		case "/2/kandian/getHotTags": { // 224
			String today = day(LocalDate.now());
			List<Prog> posted = new ArrayList<Prog>();
			for (Post post : mPosts) {
				Prog e = programme(post.epgId);
				if (post.epgId.startsWith(today) && !contains(posted, e)) {
					posted.add(e);
				}
			}
			List<Prog> hot = mostPosted(posted);
			JSONArray data = new JSONArray();
			for (Prog e : hot.subList(0, Math.min(Math.max(number(p.get("count"), 0), 0), hot.size()))) {
				data.put(epg(e).put("tv_name", e.channel.name));
			}
			return obj("code", "A0001", "data", data);
		}
		case "/e/api/epg/getMobileUrl.php": { // 225
			Prog e = programme(p.get("epgId"));
			if (e == null) {
				return obj("code", "A0002", "data", "");
			}
			return obj("code", "A0001", "data", "http://inner.kandian.com/play/" + e.epgId + ".m3u8");
		}
		default:
			return null;
		}
	}

	// ---- programmes: times of the data file mapped onto a day in the default time zone ----

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String day(LocalDate day) {
		return day.format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	private static long at(LocalDate day, String hhmm) {
		return day.atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	// epgId = yyyyMMdd, channel index (2 digits), programme index from 1 (2 digits)
	private Prog prog(Channel ch, LocalDate day, int i) {
		JSONObject o = ch.programmes.optJSONObject(i);
		Prog e = new Prog();
		e.epgId = day(day) + String.format("%02d%02d", ch.index, i + 1);
		e.title = o.optString("title");
		e.channel = ch;
		e.start = at(day, o.optString("start"));
		e.end = e.start + o.optInt("minutes") * 60L;
		return e;
	}

	private List<Prog> programmes(Channel ch, LocalDate day) {
		List<Prog> list = new ArrayList<Prog>();
		for (int i = 0; i < ch.programmes.length(); i++) {
			list.add(prog(ch, day, i));
		}
		return list;
	}

	private Prog programme(String epgId) {
		if (epgId == null || !epgId.matches("\\d{12}")) {
			return null;
		}
		try {
			LocalDate day = LocalDate.parse(epgId.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
			int c = Integer.parseInt(epgId.substring(8, 10));
			int i = Integer.parseInt(epgId.substring(10)) - 1;
			if (c >= 1 && c <= mChannels.size() && i >= 0 && i < mChannels.get(c - 1).programmes.length()) {
				return prog(mChannels.get(c - 1), day, i);
			}
		} catch (RuntimeException e) {
			// not a date
		}
		return null;
	}

	private Prog onAir(Channel ch, long time) {
		for (Prog e : programmes(ch, LocalDate.now())) {
			if (e.start <= time && time < e.end) {
				return e;
			}
		}
		return null;
	}

	private Channel channel(String id) {
		for (Channel ch : mChannels) {
			if (ch.id.equals(id)) {
				return ch;
			}
		}
		return null;
	}

	private static boolean contains(List<Prog> list, Prog e) {
		for (Prog o : list) {
			if (o.epgId.equals(e.epgId)) {
				return true;
			}
		}
		return false;
	}

	private static String icon(Channel ch) {
		return IMG + "tv/" + ch.id + ".png";
	}

	private static String picture(Prog e) {
		return IMG + "e/" + e.epgId + ".jpg";
	}

	// ---- posts, comments, subscriptions ----

	private Post addPost(Account user, String epgId, String text, String pic) {
		Post post = new Post();
		post.id = mNextId++;
		post.time = now();
		post.user = user;
		post.epgId = epgId;
		post.text = text;
		post.pic = pic;
		mPosts.add(post);
		return post;
	}

	private Post post(String id) {
		for (Post post : mPosts) {
			if (String.valueOf(post.id).equals(id)) {
				return post;
			}
		}
		return null;
	}

	private List<Post> postsAbout(String epgId) {
		List<Post> list = new ArrayList<Post>();
		for (Post post : mPosts) {
			if (post.epgId.equals(epgId)) {
				list.add(post);
			}
		}
		return list;
	}

	// most posted first; the sort is stable, so equal counts keep their order
	private List<Prog> mostPosted(List<Prog> list) {
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		List<Prog> sorted = new ArrayList<Prog>();
		for (Prog e : list) {
			if (e != null) {
				counts.put(e.epgId, postsAbout(e.epgId).size());
				sorted.add(e);
			}
		}
		Collections.sort(sorted, (a, b) -> counts.get(b.epgId) - counts.get(a.epgId));
		return sorted;
	}

	private List<String> subscriptions(Account user) {
		if (!mSubscriptions.containsKey(user.uid)) {
			mSubscriptions.put(user.uid, new ArrayList<String>());
		}
		return mSubscriptions.get(user.uid);
	}

	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	// 1-based `page` of `count` items (a count that is not a number gives dflt)
	private static <T> List<T> page(List<T> list, Map<String, String> p, int dflt) {
		return page(list, p, number(p.get("count"), dflt), dflt);
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p, int count, int dflt) {
		if (count < 1) {
			count = dflt;
		}
		int from = (Math.max(number(p.get("page"), 1), 1) - 1) * count;
		return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
	}

	// ---- JSON ----

	private static JSONObject obj(Object... keyValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static JSONObject epg(Prog e) throws JSONException {
		return obj("epgId", e.epgId, "title", e.title, "startTime", String.valueOf(e.start),
				"endTime", String.valueOf(e.end), "img", picture(e));
	}

	private static JSONObject user(Account a) throws JSONException {
		String avatar = IMG + "avatar/" + a.uid + ".png";
		return obj("idstr", a.uid, "screen_name", a.name, "profile_image_url", avatar, "avatar_large", avatar);
	}

	private static String createdAt(long time) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(time * 1000));
	}

	private static JSONObject status(Post post) throws JSONException {
		return obj("id", post.id, "created_at", createdAt(post.time), "text", post.text,
				"thumbnail_pic", post.pic == null ? "" : post.pic, "comments_count", post.comments.size(),
				"user", user(post.user));
	}

	private static JSONObject comment(Comment c) throws JSONException {
		return obj("id", c.id, "created_at", createdAt(c.time), "text", c.text, "user", user(c.user),
				"status", status(c.post));
	}

	// ---- requests, files, pictures ----

	private static String opt(Map<String, String> p, String name) {
		return p.containsKey(name) ? p.get(name) : "";
	}

	private static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	// URL-encoded UTF-8 name=value pairs; the first value of a name is kept
	private static void params(String encoded, Map<String, String> p) throws UnsupportedEncodingException {
		if (encoded == null) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!name.isEmpty() && !p.containsKey(name)) {
				p.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(mDataDir, name).toPath()), "UTF-8");
	}

	// tab-separated lines; blank lines and lines starting with # are skipped
	private List<String[]> tsv(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : read(name).split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	// a solid-colour 64x64 PNG whose colour comes from the path
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xffffff;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
