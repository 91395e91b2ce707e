/*
 * Shows TV channels grouped by category, with one ListView per category inside a ViewFlipper, a
 * category strip above it and a letter index beside it. onCreate either asks TaskController for
 * the category data over the network or reads the cached "category.dat". Results come back through
 * onTaskFinished, which re-posts them to the main thread, keeps only three categories, saves them
 * and rebuilds the lists. Now-playing results build up in mNowPlay and reach every adapter only
 * while no list is scrolling; the scroll listeners refresh once scrolling stops. Flings and taps
 * on the strip change page, and touching a letter jumps the current list and briefly shows a
 * floating overlay.
 */
package com.sina.sinakandian;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.CategoryData;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.NowPlayData;
import com.sina.sinakandian.data.TVData;
import com.sina.sinakandian.parser.CategoryParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.CategoryList;
import com.sina.sinakandian.view.LetterListView;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.CategoryDataListAdapter;
import com.sina.sinakandian.view.adapter.SimpleAdapterForCategoryList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;

public class SendKandianActivity extends CustomTitleActivity implements
		ITaskListener, GestureDetector.OnGestureListener {
	private static final String TAG = "SendKandianActivity";
	/**
	 * 频道分类名
	 */
	private CategoryList mCategoryList;
	/**
	 * Shared by every list's scroll listener, so it holds the most recent state change from any
	 * list; onTaskFinished reads it to hold back adapter refreshes during a scroll.
	 */
	private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Keyed by category name and filled in initTVList; a repeated name replaces the map entry, but
	 * both lists stay in the flipper.
	 */
	private HashMap<String, ListView> mTVList = null;
	private ViewFlipper mViewFlipper;
	/**
	 * Index of the page the flipper shows, kept in step with it and passed to mCategoryList so the
	 * strip highlights the same category.
	 */
	private int mCurrentCategoryIndex = 0;
	private LetterListView mLetterListView;
	private CategoryData mCategoryData;
	private SimpleAdapterForCategoryList mSimpleAdapter;
	private List<String> mCategory = null;
	private Handler mHandler;
	private TextView overlay;
	// 节目单数据
	private HashMap<String, NowPlayData> mNowPlay = null;
	private EpgData mTransData;
	private CategoryDataListAdapter mCategoryAdapter;
	/**
	 * Letter-to-position table taken from the current page's adapter on each letter touch.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * The activity's hashCode as a string, handed to every CategoryDataListAdapter.
	 */
	private String mActivityID;
	private OverlayThread overlayThread;
	private TaskController mTaskController;
	private RequestTask mTask;
	private GestureDetector mGestureDetector;
	private ListView mCurrentList;
	private View mLoadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_weibo);
		// findView must come before init, because init wires listeners and adapters onto these
		// views.
		findView();
		init();
		mTaskController = TaskController.getInstance(this);

		// Offline, the cached category list is shown and the user is told why no fresh data came.
		if (Util.isNetworkConnected(this)) {
			requestCategoryFromNetwork();
		} else {
			loadListFromLocalData();
			Toast.makeText(this, R.string.network_error_no_kandian,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The overlay was added straight to the WindowManager in initOverlay, so it is detached
		// here when the activity goes away.
		super.onDestroy();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}

	/**
	 * init global layout
	 */
	private void findView() {
		mCategoryList = (CategoryList) findViewById(R.id.myPage);
		mViewFlipper = (ViewFlipper) findViewById(R.id.category_flipper);
		mLetterListView = (LetterListView) findViewById(R.id.LetterListView);
		mLoadingView = findViewById(R.id.fl_loading);
	}

	/**
	 * Creates the shared maps, the main-thread handler and the overlay; mCategory is still null
	 * here, so the strip adapter gets its list later through setList.
	 */
	private void init() {
		mHandler = new Handler();
		mTVList = new HashMap<String, ListView>();
		mNowPlay = new HashMap<String, NowPlayData>();
		mCurrentCategoryIndex = 0;
		mActivityID = String.valueOf(hashCode());
		// The activity itself is the gesture listener; each category list forwards its touch
		// events to this detector.
		mGestureDetector = new GestureDetector(this);

		mSimpleAdapter = new SimpleAdapterForCategoryList(this, mCategory,
				R.layout.category_text, new int[] { R.id.itemText });
		mCategoryList.setSimpleAdapter(mSimpleAdapter, mCurrentCategoryIndex);
		mCategoryList.setOnItemClick(new pageItemClickEvent());

		mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		initTitleBar();
		// A single Runnable is kept so that removeCallbacks can cancel a pending hide.
		overlayThread = new OverlayThread();

		initOverlay();

	}

	/**
	 * Shows the loading view and queues the request; the parsed CategoryData comes back in
	 * onTaskFinished as REQ_TYPE_GET_CATEGORY.
	 */
	private void requestCategoryFromNetwork() {
		mLoadingView.setVisibility(View.VISIBLE);
		mTask = new RequestTask(ATask.REQ_TYPE_GET_CATEGORY, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		CategoryParser mChannelParser = new CategoryParser(this);
		mTask.setParse(mChannelParser);
		mTask.setUrl("http://api.tvguide.example/kandian/ezhunGetTvCategory");
		mTaskController.pushTask(mTask);
	}

	/**
	 * Page i of the flipper is built from getCategoryName().get(i), so flipper index and category
	 * index match. Every name needs an entry in getTvList(), because that list is sorted in place.
	 */
	private void initTVList(CategoryData category) {
		if (category == null)
			return;
		// Clearing the flipper makes a refresh rebuild the pages instead of appending to them;
		// mTVList is not cleared, so its entries are replaced by name.
		mViewFlipper.removeAllViews();
		for (int i = 0; i < category.getCategoryName().size(); i++) {
			String categoryName = category.getCategoryName().get(i);
			ListView mList = new ListView(this);
			mList.setDividerHeight(1);
			mList.setFadingEdgeLength(0);
			Drawable divider = getResources().getDrawable(
					R.drawable.loginwindow_line);
			mList.setDivider(divider);
			mTVList.put(categoryName, mList);
			mViewFlipper.addView(mList);

			// The list adapter
			mCategoryAdapter = new CategoryDataListAdapter(this, this,
					mActivityID);
			List<TVData> tv = category.getTvList().get(categoryName);
			// A TVData instance serves as the Comparator, and the sort reorders the list held
			// inside the CategoryData itself.
			Collections.sort(tv, new TVData());
			mCategoryAdapter.setItem(tv);
			mList.setAdapter(mCategoryAdapter);
			// Returning false lets the list still scroll and take clicks, while the detector sees
			// the same events and can turn a sideways swipe into onFling.
			mList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					return false;
				}
			});
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TVData aTV = (TVData) mList.getAdapter()
							.getItem(position);
					// EpgContentActivity opens only for a channel whose program data has a
					// non-empty title and start time; otherwise the tap does nothing.
					if (aTV != null && aTV.getEpgData() != null) {
						Intent intent = new Intent(getApplicationContext(),
								EpgContentActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("channelName",
								aTV.getTv_name());
						EpgData transData = aTV
								.getEpgData();
						if (transData != null
								&& transData.getTitle() != null
								&& !transData.getTitle().equals("")
								&& !transData.getStartTime().equals("")) {
							intent.putExtra("transData",
									transData);
							startActivity(intent);
						}
					}
				}
			});
			mList.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// When scrolling stops, the adapter is refreshed so it picks up now-playing or
					// image data that arrived during the scroll.
					mListViewScrollerState = scrollState;
					if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
						((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		// Keeps the page the user was on when the lists are rebuilt after a reload.
		mViewFlipper.setDisplayedChild(mCurrentCategoryIndex);
		mCurrentList = (ListView) mViewFlipper
				.getCurrentView();
		// Replaces the listener set in the loop for the visible page, so going idle on it
		// refreshes whichever list is current.
		mCurrentList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListViewScrollerState = scrollState;
				if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
					BaseAdapter adapter = (BaseAdapter) mCurrentList
							.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * 更新viewFlipper里的数据，然后显示在UI上
	 */
	private void updateViewFlipper() {
		// Gives every page's adapter the same mNowPlay map and redraws it; each flipper child must
		// be the ListView with a CategoryDataListAdapter that initTVList created.
		if (mViewFlipper != null) {
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				ListView view = (ListView) mViewFlipper
						.getChildAt(i);
				mCategoryAdapter = (CategoryDataListAdapter) view
						.getAdapter();
				mCategoryAdapter.setData(mNowPlay);
				mCategoryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 读取本地数据列表
	 */
	private void loadListFromLocalData() {
		mCategoryData = (CategoryData) Util.readDataFile(this,
				"category.dat");
		// With no cache the views stay as they are, including the loading view.
		if (mCategoryData != null) {
			mCategory = mCategoryData.getCategoryName();
			mSimpleAdapter.setList(mCategory);
			mCategoryList.setSimpleAdapter(mSimpleAdapter,
					mCurrentCategoryIndex);
			mLoadingView.setVisibility(View.GONE);
			initTVList(mCategoryData);
		}
	}

	@Override
	public void onTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		// Task callbacks may arrive on a worker thread, so all UI work is posted to mHandler,
		// which was created in init on the main thread.
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (task instanceof RequestTask) {
						switch (task.getType()) {
						case ATask.REQ_TYPE_GET_CATEGORY:
							if (stateCode == HttpStatus.SC_OK) {
								mCategoryData = (CategoryData) result;
								// Filtering comes before saving, so the cached file holds only the
								// kept categories.
								modifyCategory();
								// 保存当前的分类
								Util.saveDataFile(getApplicationContext(),
										mCategoryData,
										"category.dat");
								if (mCategoryData != null) {
									mCategory = mCategoryData.getCategoryName();
									mSimpleAdapter.setList(mCategory);
									mCategoryList.setSimpleAdapter(
											mSimpleAdapter,
											mCurrentCategoryIndex);
								}
								mLoadingView.setVisibility(View.GONE);
								initTitleBar();
								initTVList(mCategoryData);
							} else {
								mLoadingView.setVisibility(View.GONE);
								initTitleBar();
								loadListFromLocalData();
							}
							break;
						case ATask.REQ_TYPE_GET_NOW_PLAY_LIST:
							if (stateCode == HttpStatus.SC_OK) {
								NowPlayData play = (NowPlayData) result;
								if (play != null) {
									// Results are keyed by TV name, so a later result for the same
									// channel replaces the earlier one.
									mNowPlay.put(play.getTvName(), play);
									// 滚屏的时候就不首先更新了，滚屏结束后
									// 由AbsListView.OnScrollStateChangedListener来统一处理
									if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
										// 把最新的数据更新到框架里，不用手动控制滚屏
										updateViewFlipper();
									}
								}
							}
							break;
						}
					} else if (task instanceof GetImageTask) {
						// Image results redraw only the visible list, and only while the lists are
						// idle.
						if (stateCode == HttpStatus.SC_OK) {
							// 滚屏的时候就不首先更新了，滚屏结束后
							// 由AbsListView.OnScrollStateChangedListener来统一处理
							if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
								// 把最新的数据更新到框架里，不用手动控制滚屏
								mLoadingView.setVisibility(View.GONE);
								BaseAdapter adapter = (BaseAdapter) mCurrentList
										.getAdapter();
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
		}
	}

	public String getActivityID() {
		return mActivityID;
	}

	/**
	 * Returns the live map, not a copy, so callers see later puts.
	 */
	public Map<String, NowPlayData> getNowPlay() {
		return mNowPlay;
	}

	public void setNowPlay(HashMap<String, NowPlayData> nowPlay) {
		mNowPlay = nowPlay;
	}

	public int getListViewScrollerState() {
		return mListViewScrollerState;
	}

	/**
	 * 此处处理数据，移除新浪直播分类，只保留卫视、地方及央视频道分类
	 */
	private void modifyCategory() {
		if (mCategoryData == null)
			return;
		mCategory = mCategoryData.getCategoryName();
		if (mCategory == null)
			return;
		String sinaLiveName = getString(R.string.sina_live);
		if (mCategory.contains(sinaLiveName)) {
			int i = mCategory.indexOf(sinaLiveName);
			List<TVData> tvList = mCategoryData.getTvList().get(
					mCategory.get(i));
			mCategory.remove(i);
		}
		for (int i = 0; i < mCategory.size(); i++) {
			String categoryName = mCategory.get(i);
			if (!categoryName.equals(getString(R.string.satellite_channel))
					&& !categoryName.equals(getString(R.string.local_channel))
					&& !categoryName.equals(getString(R.string.central_channel))) {
				mCategory.remove(i);
				// Stepping back after a remove re-checks the element that moved into the freed
				// slot; without it, every second neighbour of a removed name would be skipped.
				i--;
			}
		}
	}

	/**
	 * Looks up the touched letter in the current page's adapter, jumps the list to that position,
	 * and uses the same index into getSections() for the overlay text.
	 */
	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (mViewFlipper != null) {
				ListView mList = (ListView) mViewFlipper
						.getCurrentView();
				if (mList != null) {
					CategoryDataListAdapter mAdapter = (CategoryDataListAdapter) mList
							.getAdapter();
					alphaIndexer = mAdapter.getAlphaIndexer();
					String[] sections = mAdapter.getSections();
					if (s != null && sections != null
							&& alphaIndexer.get(s) != null) {
						int position = alphaIndexer.get(s);
						mList.setSelection(position);
						overlay.setText(sections[position]);
						overlay.setVisibility(View.VISIBLE);
						// Cancelling the pending hide before reposting restarts the 1.5 s timer,
						// so the overlay stays up while the finger keeps moving across letters.
						mHandler.removeCallbacks(overlayThread);
						// 延迟1.5秒后执行，让overlay为不可见
						mHandler.postDelayed(overlayThread, 1500);
					}
				}
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		/**
		 * Posted to mHandler, so it runs on the main thread; no thread is started.
		 */
		@Override
		public void run() {
			Animation mView_out = new AlphaAnimation(1, 0);
			mView_out.setDuration(500);
			overlay.setAnimation(mView_out);
			mView_out.startNow();
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * 自定义快速索引 当手指离开时，中央hint提示框消失
	 * 
	 */
	private void initOverlay() {
		// Inflated without a parent and added as a window of its own. FLAG_NOT_FOCUSABLE and
		// FLAG_NOT_TOUCHABLE let touches pass through to the activity underneath.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * The title bar's right button reloads the data the same way onCreate does.
	 */
	@Override
	public void onClickRight() {
		if (Util.isNetworkConnected(this)) {
			requestCategoryFromNetwork();
		} else {
			loadListFromLocalData();
			Toast.makeText(this, R.string.network_error_no_kandian,
					Toast.LENGTH_SHORT).show();
			initTitleBar();
		}

	}

	/**
	 * Looks up the title bar again and re-adds its views; it is called after each load attempt.
	 */
	@Override
	protected void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.ct_title);
		addRightView();
		addMiddleView();
	}

	/**
	 * A tap on the category strip shows the matching flipper page and keeps mCurrentCategoryIndex
	 * and mCurrentList pointing at it.
	 */
	class pageItemClickEvent implements CategoryList.onItemClickListener {
		@Override
		public void onItemClick(int postion, View firstView) {
			mCurrentCategoryIndex = postion;
			mViewFlipper.setDisplayedChild(postion);
			mCategoryAdapter.notifyDataSetChanged();
			mCurrentList = (ListView) mViewFlipper
					.getCurrentView();
		}
	}

	/**
	 * Only onFling acts on gestures; the other callbacks do nothing or return fixed values.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: e1.x=400, e2.x=250 and a vertical change of 10 give xLength=150, which moves to
		// the next page unless this is the last one. The index, the strip highlight and
		// mCurrentList all follow the flipper.
		int mPosition = mViewFlipper.getDisplayedChild();

		float xLength = e1.getX() - e2.getX();
		float yLength = e1.getY() - e2.getY();
		// A fling counts only when it moves more than 120 px horizontally and less than 20 px
		// vertically; a left swipe (e1 to the right of e2) moves to the next category.
		if (xLength > 120.0F
				&& Math.abs(yLength) < 20.0F) {
			if (mPosition < (mViewFlipper.getChildCount() - 1)) {
				mCurrentCategoryIndex++;
				mCategoryList.setSimpleAdapter(mSimpleAdapter,
						mCurrentCategoryIndex);
				mViewFlipper.showNext();
				mCurrentList = (ListView) mViewFlipper.getCurrentView();
			}
		} else if (xLength < -120.0F
				&& Math.abs(yLength) < 20.0F) {
			if (mPosition > 0) {
				mCurrentCategoryIndex--;
				mCategoryList.setSimpleAdapter(mSimpleAdapter,
						mCurrentCategoryIndex);
				mViewFlipper.showPrevious();
				mCurrentList = (ListView) mViewFlipper.getCurrentView();
			}
		}
		return true;
	}

}
