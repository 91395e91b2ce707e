/*
 * Shows one channel's program schedule as a sectioned list. The channel id and name come from the
 * launching intent, and a schedule request is pushed to the shared task controller. The parsed
 * result is split into airing, upcoming and finished sections for the adapter. Task callbacks
 * arrive through onTaskFinished, which reposts them onto the main thread through a handler created
 * in init. The scroll state is tracked so that list refreshes, for both the schedule and loaded
 * images, wait until scrolling stops.
 */
package com.sina.sinakandian;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.ChannelProgramData;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.parser.ChannelProgramDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.ProgramListView;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.ProgramListAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class ChannelPlayListActivity extends CustomTitleActivity implements
		ITaskListener {

	private static final String TAG = "ChannelPlayListActivity";
	private ChannelProgramData mChannelProgramData;
	private String mChannelId, mChannelName;
	private ProgramListAdapter mProgramAdapter;
	private TaskController mTaskController;
	private Handler mHandler;
	private RequestTask mTask;
	/**
	 * Sections handed to the adapter: each pair is a header label and its programs, in the order
	 * airing, upcoming, finished.
	 */
	private ArrayList<Pair<String, ArrayList<EpgData>>> mData;
	/**
	 * String form of this instance's hash code, passed to the adapter together with this activity
	 * as task listener.
	 */
	private String mActivityID;
	private LogInUser mLoginUser;
	private ListView mListView;
	private ProgramListView mList;
	private View mLoadingView;
	/**
	 * Last scroll state the list reported; it starts idle so the first arriving data refreshes the
	 * list at once.
	 */
	private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * Raw program list from the last successful schedule response, before it is sectioned.
	 */
	private List<EpgData> mEpgList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_play_list);
		// findView must come before init, which configures mList and mLoadingView.
		findView();
		init();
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
		mLoadingView = findViewById(R.id.cpl_loading);
		mList = (ProgramListView) findViewById(R.id.play_list);
	}

	private void init() {
		// Created on the main thread in onCreate, so runnables posted from onTaskFinished run
		// there whatever thread delivers the callback.
		mHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		mActivityID = String.valueOf(hashCode());
		Intent aIntent = getIntent();
		mChannelId = aIntent.getStringExtra("channelId");
		mChannelName = aIntent.getStringExtra("channelName");
		mLoginUser = Util.getUser(this);
		mData = new ArrayList<Pair<String, ArrayList<EpgData>>>();
		mProgramAdapter = new ProgramListAdapter(this, this, mActivityID);
		mProgramAdapter.setChannelName(mChannelName);
		mList.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.vw_subjectlist_header, mList, false));
		mList.setAdapter(mProgramAdapter);
		mList.setOnItemClickListener(mProgramAdapter);
		 mList.setOnScrollListener(new OnScrollListener() {
			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem,
			 int visibleItemCount, int totalItemCount) {
				 mProgramAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			 }
		
			 @Override
			 public void onScrollStateChanged(AbsListView view, int scrollState)
			 {
				 mListViewScrollerState = scrollState;
				 // Refreshes skipped while the list was moving are caught up here once it comes to
				 // rest.
				 if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
					 mProgramAdapter.notifyDataSetChanged();
				 }
			 }
			 });
		
		initTitleBar();

		// With a null or empty channel id, no schedule request is sent.
		if (mChannelId != null && !mChannelId.equals("")) {
			requestDataFromNetwork();
		}
	}

	private void requestDataFromNetwork() {
		// The activity is both context and listener, so the response comes back through
		// onTaskFinished.
		mTask = new RequestTask(ATask.REQ_TYPE_GET_SCHEDULE_LIST, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD,
				"get");
		ChannelProgramDataParser mChannelParser = new ChannelProgramDataParser(
				this);
		mTask.setParse(mChannelParser);
		
		mLoginUser.getUid();
		String sign = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		try {
			// If URL encoding fails, the stack trace is printed and the task is still pushed
			// without this URL being set.
			mTask.setUrl(Util.generateGetScheduleListURL(mChannelId, null, ATask.REQ_TYPE_GET_SCHEDULE_LIST, sign, gsid));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mTaskController.pushTask(mTask);
	}

	/**
	 * 将一组节目列表分为正在播出，即将播出，播出结束三个段
	 * 
	 * @param aList
	 */
	private void departListIntoSection(List<EpgData> aList) {

		// Start and end strings are parsed with Long.valueOf, so a non-numeric time throws
		// NumberFormatException. Each is compared strictly with the current time: at 1000, a
		// program from 900 to 1100 goes to airing, one starting at 1200 goes to upcoming, and one
		// ending at 800 goes to finished. A program starting or ending exactly at 1000 meets none
		// of the tests and lands in no section. Each call appends three more pairs to mData.
		Long currentTime = Util.getCurrentTime();
		List<EpgData> overList = new ArrayList<EpgData>();
		List<EpgData> currentList = new ArrayList<EpgData>();
		List<EpgData> futureList = new ArrayList<EpgData>();
		for (int i = 0; i < aList.size(); i++) {
			Long endtime = Long.valueOf(aList.get(i).getEndtTime());
			Long starttime = Long.valueOf(aList.get(i).getStartTime());
			if (starttime < currentTime && currentTime < endtime) {
				 currentList.add(aList.get(i));
			}
			if (starttime > currentTime) {
				futureList.add(aList.get(i));
			}
			if (endtime < currentTime) {
				overList.add(aList.get(i));
			}

		}

		// The cast holds because each list was created as an ArrayList above.
		Pair<String, ArrayList<EpgData>> currentSection = new Pair<String, ArrayList<EpgData>>(
				getString(R.string.show_current), (ArrayList<EpgData>) currentList);
		mData.add(currentSection);
		Pair<String, ArrayList<EpgData>> futureSection = new Pair<String, ArrayList<EpgData>>(
				getString(R.string.show_future), (ArrayList<EpgData>) futureList);
		mData.add(futureSection);
		Pair<String, ArrayList<EpgData>> overSection = new Pair<String, ArrayList<EpgData>>(
				getString(R.string.channel_Program_play_over), (ArrayList<EpgData>) overList);
		mData.add(overSection);
	}

	/**
	 * task执行完毕后回调函数
	 */
	@Override
	public void onTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Any status other than 200 takes the else branch below.
					if (stateCode == HttpStatus.SC_OK) {
						if (task instanceof RequestTask) {
							mChannelProgramData = (ChannelProgramData) result;
							// A missing or empty program list only hides the loading view and
							// leaves the list empty.
							if (mChannelProgramData == null
									|| mChannelProgramData.getProgramList() == null
									|| mChannelProgramData.getProgramList()
											.isEmpty()) {
								mLoadingView.setVisibility(View.GONE);
							} else {
								mEpgList = mChannelProgramData.getProgramList();
								departListIntoSection(mEpgList);
								// The adapter shares the mData list object itself rather than a
								// snapshot.
								mProgramAdapter.mAll = mData;
								 // While the user scrolls, the refresh waits for the idle
								 // transition in the scroll listener.
								 if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
								 mProgramAdapter.notifyDataSetChanged();
								 }
								mLoadingView.setVisibility(View.GONE);
								
							}
						} else if (task instanceof GetImageTask) {
							// Downloaded images trigger a redraw only when the list is idle;
							// images that arrive mid-scroll appear at the next idle.
							if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
								mProgramAdapter.notifyDataSetChanged();
							}
						}
					} else {
						mLoadingView.setVisibility(View.GONE);
						// Only a failed schedule request shows the network error toast; failed
						// image loads are silent.
						if (task instanceof RequestTask) {
							Toast.makeText(
									ChannelPlayListActivity.this.getApplicationContext(),
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			});
		}
	}

	@Override
	protected void initTitleBar() {
		// The title shows the channel name taken from the intent.
		mTitleBar = (TitleBar) findViewById(R.id.ct_cpl_title);
		// 添加标题栏左边返回按钮
		Button leftBtn = new Button(this);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setTextSize(14);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setBackgroundResource(R.drawable.backbutton_bg);
		setTitleLeft(leftBtn);

		// 添加标题栏中间文本视图
		TextView title = new TextView(ChannelPlayListActivity.this);
		title.setText(mChannelName);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		setTitleMiddle(title);
		mTitleBar.setBarClickListener(this);
	}
}
