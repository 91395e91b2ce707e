/*
 * Checks that the app's request path survives failures. RequestTask runs either directly on an
 * HttpClient from Util.initHttpClient or through the TaskController's worker threads, with
 * KandianServer behind the simulated carrier proxy. A 404 must not spoil the connection for the
 * next request. A listener that throws must not stop its worker, and a small picture already at
 * the requested size must come back unrecycled.
 */
package com.sina.sinakandian.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;

import com.sina.sinakandian.KandianTestRunner;
import com.sina.sinakandian.SimulatedDevice;
import com.sina.sinakandian.parser.SimpleCommonDataParser;
import com.sina.sinakandian.util.TextUtils;
import com.sina.sinakandian.util.Util;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The workers, requests and picture tasks every request of the app goes through: a failure leaves them usable. */
@RunWith(KandianTestRunner.class)
public class WorkersTest {

	private Application mApp;
	private TaskController mController;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		mApp = RuntimeEnvironment.getApplication();
		mController = TaskController.getInstance(mApp);
		// Clears queued tasks and workers left from earlier tests, so each test starts with an
		// empty controller.
		mController.popAllTask();
		mController.releaseAllWorker();
	}

	private RequestTask request(String method, String path, ITaskListener listener) {
		RequestTask task = new RequestTask(ATask.REQ_TYPE_GET_VIDEO_PLAY, listener, mApp);
		task.addParameter(RequestTask.PARAM_REQ_METHOD, method);
		task.setParse(new SimpleCommonDataParser());
		// Plain http to inner.kandian.com: the server answers /e/ paths without TLS but refuses
		// /2/ paths outside HTTPS.
		task.setUrl("http://inner.kandian.com" + path);
		return task;
	}

	@Test
	public void anAnswerOtherThanOkLeavesTheConnectionToTheNextRequest() {
		HttpClient client = Util.initHttpClient(mApp);
		int[] code = new int[1];
		// For each method, a 404 on an unknown path is followed by a GET on the same client, which
		// must still get 200; the method name is the assertion message.
		for (String method : new String[] { "get", "post" }) {
			request(method, "/no/such/path", (c, t, result) -> code[0] = c).run(client);
			assertEquals(404, code[0]);
			request("get", "/e/api/epg/getMobileUrl.php?epgId=0", (c, t, result) -> code[0] = c).run(client);
			assertEquals(method, 200, code[0]);
		}
	}

	@Test
	public void aListenerThatThrowsLeavesItsWorkerRunningLaterTasks() throws Exception {
		int[] calls = new int[1];
		mController.pushTask(request("get", "/e/api/epg/getMobileUrl.php?epgId=0", (c, t, result) -> {
			calls[0]++;
			throw new IllegalStateException("listener");
		}));
		SimulatedDevice.waitFor(() -> calls[0] == 2);
		// Two more tasks must each get an answer, which shows that workers still take tasks after
		// the listener threw.
		for (int i = 1; i <= 2; i++) {
			Object[] answer = new Object[1];
			mController.pushTask(request("get", "/e/api/epg/getMobileUrl.php?epgId=" + i, (c, t, result) -> answer[0] = c));
			SimulatedDevice.waitFor(() -> answer[0] != null);
		}
	}

	@Test
	public void aSmallPictureAlreadyAtItsSizeIsNotRecycled() {
		GetImageTask task = new GetImageTask("0", "http://image.kandian.net/e/already64.png", mApp);
		// Deletes any cached copy, so the picture is fetched from the server, which sends a 64x64
		// PNG for any .png path.
		new File(TaskController.getCacheFilesDirectory(mApp), TextUtils.getTempFileName(task.getUrl())).delete();
		task.setType(GetImageTask.TYPE_SMALL_PIC);
		task.setWidth(64);
		task.setHeight(64);
		Bitmap[] picture = new Bitmap[1];
		task.setListener((c, t, result) -> picture[0] = (Bitmap) result);
		// Runs on the test thread with its own client, so the listener has already set picture
		// when the asserts run.
		task.run(Util.initHttpClient(mApp));
		assertEquals(64, picture[0].getWidth());
		assertFalse(picture[0].isRecycled());
	}
}
