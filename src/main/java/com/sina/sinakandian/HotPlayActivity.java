/*
 * Shows the list of currently hot programs. The data is fetched from a web API when a network is
 * available and is otherwise read from the local file hotplay.dat. A successful non-empty response
 * is written back to that file, and an empty or failed one falls back to it, so the last good data
 * still shows offline. Task results arrive in onTaskFinished and are reposted to the main thread
 * through the handler. Tapping a row opens EpgContentActivity with that row converted to an
 * EpgData.
 */
package com.sina.sinakandian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.data.NowPlayData;
import com.sina.sinakandian.data.NowPlayListData;
import com.sina.sinakandian.parser.NowPlayListDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.HotPlayListAdapter;

import org.apache.http.HttpStatus;

public class HotPlayActivity extends CustomTitleActivity implements
		ITaskListener {

	private final static String TAG = "HotPlayActivity";
	private RequestTask mTask;
	private ListView mPlayList;
	private HotPlayListAdapter mPlayListAdapter;
	private TaskController mTaskController;
	private Handler mHandler;
	private LogInUser mLoginUser;
	private String mActivityID;
	/**
	 * Current list data, replaced by each response and by each local file read.
	 */
	private NowPlayListData mNowPlayListData;
	private View mLoadingView;
	/**
	 * Last reported scroll state; image results refresh the list only while this is idle.
	 */
	private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_play);
		findView();
		init();
		// init must come first, since both branches use mPlayListAdapter and mLoadingView.
		if (Util.isNetworkConnected(this)) {
			requestNowPlayListDataFromNetwork();
		} else {
			loadNowPlayListDataFromLocal();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		mLoadingView = findViewById(R.id.np_loading);
		mPlayList = (ListView) findViewById(R.id.program_list);
	}

	private void init() {
		mHandler = new Handler();
		mNowPlayListData = new NowPlayListData();
		// The adapter is bound to an empty holder before any data exists.
		mNowPlayListData.setmNowPlayListData(null);
		mTaskController = TaskController.getInstance(this);
		mActivityID = String.valueOf(hashCode());
		mPlayListAdapter = new HotPlayListAdapter(this, this, mActivityID);
		mPlayListAdapter.setList(mNowPlayListData);
		mPlayList.setAdapter(mPlayListAdapter);
		initTitleBar();
		mPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						EpgContentActivity.class);
				// The type 1, the channel name and the converted program under the key transData
				// travel to the detail screen.
				intent.putExtra("type", 1);
				NowPlayData item = (NowPlayData) mPlayListAdapter
						.getItem(position);
				intent.putExtra("channelName", item.getTvName());
				
				EpgData transData = generateEpgData(item);
				intent.putExtra("transData", transData);
				startActivity(intent);
			}

		});
		mPlayList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListViewScrollerState = scrollState;
				if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
					mPlayListAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Copies a now-playing entry's fields into a new EpgData, with the play field becoming the
	 * title and the media type becoming the EPG type. Returns null for a null entry.
	 */
	private EpgData generateEpgData(NowPlayData aData){
		EpgData mData = new EpgData();
		if (aData == null) {
			mData = null;
		} else {
			mData.setEndtTime(aData.getEndTime());
			mData.setEpgId(aData.getEpgId());
			mData.setImg(aData.getEpgImg());
			mData.setStartTime(aData.getStartTime());
			mData.setTitle(aData.getPlay());
			mData.setEpgType(aData.getMediaType());
			mData.setIsRecording(aData.getIsRecording());
		}
		return mData;
		
	}

	/**
	 * When the read yields null, mNowPlayListData becomes null, the adapter keeps its previous
	 * list and the loading view is left as it was.
	 */
	private void loadNowPlayListDataFromLocal() {
		// Names containing ".dat" are also excluded from ClearService's deletion filter.
		mNowPlayListData = (NowPlayListData) Util.readDataFile(this,
				"hotplay.dat");
		if (mNowPlayListData != null) {
			mPlayListAdapter.setList(mNowPlayListData);
			mPlayListAdapter.notifyDataSetChanged();
			mLoadingView.setVisibility(View.GONE);
		}
	}

	private void requestNowPlayListDataFromNetwork() {
		mLoginUser = Util.getUser(this);
		String sign = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		// Without a user id, nothing is sent and the loading view is not shown.
		if (mLoginUser.getUid() != null && !mLoginUser.getUid().equals("")) {
			mLoadingView.setVisibility(View.VISIBLE);
			mTask = new RequestTask(ATask.REQ_TYPE_POST_NOW_HOT_PLAY_LIST, this, this);
			mTask.addParameter(RequestTask.PARAM_REQ_METHOD,
					"post");
			NowPlayListDataParser nowPlayListParser = new NowPlayListDataParser();
			mTask.setParse(nowPlayListParser);
			mTask.setUrl("https://api.weibo.cn/2/kandian/getViewPlayList");
			// The POST entity carries the user id, request type, signature and gsid, with every
			// other field null.
			mTask.addParameter(
					RequestTask.PARAM_POST_ENTITY,
					Util.generatePostEntity(mLoginUser.getUid(), null, null,
							null, null, null, null, null, null, null, null,
							null, ATask.REQ_TYPE_POST_NOW_HOT_PLAY_LIST, sign, gsid));

			mTaskController.pushTask(mTask);
		}
	}

	@Override
	public void onTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (task instanceof RequestTask) {
						if (stateCode == HttpStatus.SC_OK) {
							mNowPlayListData = (NowPlayListData) result;
							if (mNowPlayListData == null
									|| mNowPlayListData.getmNowPlayListData() == null
									|| mNowPlayListData.getmNowPlayListData()
											.isEmpty()) {
								// An empty response hides the loader, rebuilds the title bar and
								// falls back to the cached file.
								mLoadingView.setVisibility(View.GONE);
								initTitleBar();
								loadNowPlayListDataFromLocal();
							} else {
								// Only a non-empty response overwrites the cache.
								Util.saveDataFile(
										getApplicationContext(),
										mNowPlayListData, "hotplay.dat");
								mPlayListAdapter
										.setList(mNowPlayListData);
								mPlayListAdapter.notifyDataSetChanged();
								mLoadingView.setVisibility(View.GONE);
								initTitleBar();
							}
						} else {
							// A non-200 status takes the same fallback as an empty response.
							mLoadingView.setVisibility(View.GONE);
							initTitleBar();
							loadNowPlayListDataFromLocal();
						}

					} else if (task instanceof GetImageTask) {
						// Image results redraw only while the list is idle; the scroll listener
						// catches up on the next idle.
						if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
							mPlayListAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	public String getActivityID() {
		return mActivityID;
	}

	@Override
	public void onClickRight() {
		// Overrides the base handler without calling it, so no spinner is shown. It refetches when
		// connected, and otherwise reloads the cache and shows a toast.
		if (Util.isNetworkConnected(this)) {
			requestNowPlayListDataFromNetwork();
		} else {
			loadNowPlayListDataFromLocal();
			Toast.makeText(this, R.string.network_error_no_get_tv_data,Toast.LENGTH_SHORT).show();
			initTitleBar();
		}
	}

	/**
	 * Each call builds a new refresh button and logo and sets them on the bar; it is rerun after
	 * each load and after an offline refresh.
	 */
	protected void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.ct_hp_title);
		addRightView();
		addMiddleView();
	}

}
