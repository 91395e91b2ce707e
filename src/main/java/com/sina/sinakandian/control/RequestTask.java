/*
 * Runs one HTTP request for the task pool and hands the status code and a parsed result to the
 * task's listener. Callers store keyed parameters (URL, request method, form pairs, an id) through
 * addParameter and set a parser with setParse, then a pool worker calls run(HttpClient). run picks
 * POST when the method parameter is "post" and GET otherwise. Each path checks the URL, adds the
 * APN proxy header, executes the request and, on status 200, parses the body according to the task
 * type. The response entity is held in a field so that run's finally block can consume it
 * whichever path ran.
 */
package com.sina.sinakandian.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sina.sinakandian.parser.IParser;
import com.sina.sinakandian.util.ApnUtil;
import com.sina.sinakandian.util.PostParameter;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.util.XAuth;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

public class RequestTask extends ATask {

	private static final String TAG = "RequestTask";

	private IParser mParser;

	private Map<Integer, Object> mParam = new HashMap<Integer, Object>(3);

	private HttpGet mHttpGetRequest = null;
	private HttpPost mHttpPostRequest = null;

	/**
	 * Counter read while the static keys below are initialised, so they take 0 through 9 in
	 * declaration order; for example PARAM_URL is 0 and PARAM_REQ_METHOD is 9.
	 */
	public static int PARAM_INDEX = 0;

	private XAuth mXauth = null;

	public static final Integer PARAM_URL = new Integer(PARAM_INDEX++);

	public static final Integer PARAM_HTTP_HEAD = new Integer(PARAM_INDEX++);

	public static final Integer PARAM_PAGE = new Integer(PARAM_INDEX++);

	public static final Integer PARAM_BITMAP = new Integer(PARAM_INDEX++);

	public static final Integer PARAM_ID = new Integer(PARAM_INDEX++);
	
	public static final Integer PARAM_POST_ENTITY = new Integer(PARAM_INDEX++);
	
	public static final Integer PARAM_POST_LOG_IN_ENTITY = new Integer(PARAM_INDEX++);
	
	public static final Integer PARAM_ARTICLE_OPT_ENTITY = new Integer(PARAM_INDEX++);
	
	public static final Integer PARAM_DATA = new Integer(PARAM_INDEX++);
	
	public static final Integer PARAM_REQ_METHOD = new Integer(PARAM_INDEX++);

	protected Context mContext;
	
	HttpEntity entity = null;
	

	/**
	 * The context is kept for building a client and for reading the proxy header; type selects the
	 * response parser in doGetRequest and doPostRequest.
	 */
	public RequestTask(int type, ITaskListener listener, Context context) {
		super();
		setType(type);
		this.mContext = context;
		setListener(listener);
	}

	/**
	 * Same set-up as the three-argument constructor, plus the XAuth instance.
	 */
	public RequestTask(int type, ITaskListener listener, Context context,
			XAuth xauth, List<PostParameter> postParameters,
			Bitmap bitmapParameter) {
		super();
		setType(type);
		this.mContext = context;
		setListener(listener);
		this.mXauth = xauth;
	}

	public synchronized void addParameter(Integer key, Object value) {
		// Null keys and null values are ignored, so a parameter cannot be cleared this way; a
		// later put with the same key overwrites the earlier value.
		if ((key == null) || (value == null)) {
			return;
		}

		this.mParam.put(key, value);
		// The key is compared by reference, so only the PARAM_URL constant itself also sets the
		// task URL that the request methods read through getUrl().
		if (key == PARAM_URL) {
			this.setUrl((String) value);
		}
	}

	public synchronized Object getParam(Integer key) {
		return this.mParam.get(key);
	}

	public void setParse(IParser iParser) {
		this.mParser = iParser;
	}

	public XAuth getXAuth() {
		return mXauth;
	}

	public void setXAuth(XAuth xa) {
		this.mXauth = xa;
	}

	private HttpClient initHttpClient() {
		return Util.initHttpClient(mContext);
	}

	private void doPostRequest(HttpClient httpClient, int type)
			throws IOException {
		// A null, empty or blank URL, or a missing client, throws IllegalArgumentException, which
		// run() reports to the listener as status 500.
		String url = this.getUrl();
		if ((url == null) || ("".equals(url.trim())) || (httpClient == null)) {
			throw new IllegalArgumentException("request parameter error");
		}
		
		mHttpPostRequest = new HttpPost(url);
		
		ITaskListener listener = getListener();
		// Proxy-Authorization is added only when ApnUtil returns a value for the current network.
		String proxyauth = ApnUtil.userProxy(mContext);
		if (proxyauth != null) {
			mHttpPostRequest.setHeader("Proxy-Authorization", proxyauth);
		}
		
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) this
				.getParam(PARAM_POST_ENTITY);
		List<NameValuePair> nameValuePairs_log_in = (List<NameValuePair>) this
				.getParam(PARAM_POST_LOG_IN_ENTITY);
		// When both lists exist, the general POST pairs are appended in place to the stored login
		// list, which then becomes the body. For example, 2 login pairs plus 3 post pairs send 5
		// pairs, and the stored login list keeps all 5.
		if ((nameValuePairs != null) && (nameValuePairs_log_in != null)) {
			for (int i = 0; i < nameValuePairs.size(); i++) {
				nameValuePairs_log_in.add(nameValuePairs.get(i));
			}
		}
		HttpEntity data = null;
		// The body is the non-empty login list first, else the non-empty POST list, else no entity
		// at all, which sends an empty POST body.
		if((nameValuePairs_log_in != null)&&(!nameValuePairs_log_in.isEmpty())){
			data = new UrlEncodedFormEntity(nameValuePairs_log_in,
					HTTP.UTF_8);
		}else if((nameValuePairs != null)&&(!nameValuePairs.isEmpty())){
			data = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		}
		mHttpPostRequest.setEntity(data);

		HttpResponse httpResponse = httpClient.execute(mHttpPostRequest);
		int stateCode = httpResponse.getStatusLine().getStatusCode();
		// Only status 200 is parsed. Any other status reaches the listener with its code and a
		// null result, while the entity is still kept for release.
		if (stateCode == HttpStatus.SC_OK) {
			InputStream in = null;
			entity = httpResponse.getEntity();
			in = entity.getContent();

			// Without a parser or a body stream, the listener gets 200 and null, even for
			// screenshot posts that would not use mParser.
			if ((mParser == null) || (in == null)) {
				if (listener != null) {
					listener.onTaskFinished(stateCode, this, null);
				}
			} else {
				if (listener != null) {
					switch (type) {
					// Screenshot posts are parsed by Util.parserSnapShot instead of the task's
					// parser; every other type uses mParser.
					case REQ_TYPE_POST_SNAPSHOT:// 包含截图,
						listener.onTaskFinished(stateCode, this, Util
								.parserSnapShot(in));
						break;
					default:
						
						listener.onTaskFinished(stateCode, this,
								mParser.parser(in));
						break;
					}
				}
			}
		} else {
			entity = httpResponse.getEntity();
			if (listener != null) {
				listener.onTaskFinished(stateCode, this, null);
			}
		}
	}

	private void doGetRequest(HttpClient httpClient, int type)
			throws IOException {
		String url = this.getUrl();
		if ((url == null) || ("".equals(url.trim())) || (httpClient == null)) {
			throw new IllegalArgumentException("request parameter error");
		}
		mHttpGetRequest = new HttpGet(url);
		

		String proxyauth = ApnUtil.userProxy(mContext);
		if (proxyauth != null) {
			mHttpGetRequest.setHeader("Proxy-Authorization", proxyauth);
		}

		HttpResponse httpResponse = httpClient.execute(mHttpGetRequest);

		int stateCode = httpResponse.getStatusLine().getStatusCode();
		ITaskListener listener = getListener();

		if (stateCode == HttpStatus.SC_OK) {
			InputStream in = null;
			
			// The entity is kept in a field so run() can consume it in its finally block,
			// releasing the connection for reuse, as the POST path does too.
			entity = httpResponse.getEntity();
			in = entity.getContent();

			if ((mParser == null) || (in == null)) {
				if (listener != null) {
					listener.onTaskFinished(stateCode, this, null);
				}
			} else {
				if (listener != null) {
					// Several GET types bypass mParser and use fixed Util parsers. The cid and
					// check-collection types also pass the PARAM_ID value, which is null if it was
					// never added.
					switch (type) {
					case REQ_TYPE_GET_USER_LIKE:
					case REQ_TYPE_GET_SUBCRIBE:
					case REQ_TYPE_GET_DELETE_SUBCRIBE:
					case REQ_TYPE_GET_PROGRAM_SCORE:
						listener.onTaskFinished(stateCode, this, Util
								.parserUserLike(in));
						break;
					case REQ_TYPE_GET_AVERAGESCORE:
						listener.onTaskFinished(stateCode, this, Util
								.parserAverageScore(in));
						break;
					case REQ_TYPE_GET_CID:
					case REQ_TYPE_GET_CHECK_COLLECTION:
						String id = (String) this.getParam(PARAM_ID);
						listener.onTaskFinished(stateCode, this, Util
								.parserCheckCollection(in, id));
						break;
					case REQ_TYPE_GET_WEIBO_IMAGE:
						listener.onTaskFinished(stateCode, this, Util
								.parserSnapShot(in));
						break;
					default:
						listener.onTaskFinished(stateCode, this, mParser
								.parser(in));
						break;
					}
				}
			}
		} else {
			entity = httpResponse.getEntity();
			if (listener != null) {
				listener.onTaskFinished(stateCode, this, null);
			}
		}
	}

	@Override
	public void run() {
		// 将释放HttpClient资源的工作交给ThreadPool处理
		// 暂不考虑
	}

	/**
	 * Runs on a pool worker thread with that worker's client; a null client is replaced by one
	 * built from the stored context.
	 */
	@Override
	public void run(HttpClient httpClient) {
		int type = getType();

		ITaskListener listener = getListener();
		// With no listener the request is never sent, so a listener cleared by
		// ThreadPool.cancelAllTask before this point skips the request.
		if (listener == null) {
			return;
		}

		try {
			if (httpClient == null) {
				httpClient = initHttpClient();
			}
			
			//根据方法类型，决定如何调用
			String reqMethod = (String) getParam(PARAM_REQ_METHOD);
			// The method comparison is exact and case-sensitive, so "POST" or a missing value
			// takes the GET path.
			if((reqMethod != null)&&("post".equals(reqMethod))){
				doPostRequest(httpClient, type);
			}else {
				doGetRequest(httpClient, type);
			}
			
			
		} catch (ClientProtocolException e) {

			// Protocol errors and every other exception, including the IllegalArgumentException
			// for a bad URL, are reported as status 500 with a null result.
			Log.e(TAG, "http" + e.toString());
			if (listener != null) {
				listener.onTaskFinished(HttpStatus.SC_INTERNAL_SERVER_ERROR,
						this, null);
			}

		} catch (Exception e) {
			Log.e(TAG, "http" + e.toString());
			
			if (listener != null) {
				listener.onTaskFinished(HttpStatus.SC_INTERNAL_SERVER_ERROR,
						this, null);
				
			}
		}finally{
			// Runs after success, after an error status and after an exception alike. The entity
			// is reset so that the next run of this task starts with nothing to release.
			if(entity!=null){
				try {
					entity.consumeContent();
				} catch (IOException e) {
					Log.e(TAG, "httpEntity" + e.toString());
				}
				entity=null;
			}
		}
		// The parser is dropped after each run, so running the same task again reports a null
		// result unless setParse is called first.
		mParser = null;
	}

}
