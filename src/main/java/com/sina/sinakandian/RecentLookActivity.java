/*
 * Shows the logged-in user's recently viewed items in a list. On creation it asks the
 * TaskController for a page of fifty items when the device is online, and otherwise reads the copy
 * cached in "recentlook.dat". Results come back through onTaskFinished, which moves the work onto
 * the main thread. A successful response is cached and shown, and any other status falls back to
 * the cache. The scroll listener records the visible range so that row images are refreshed only
 * while the list is idle, both when scrolling stops and when an image task finishes.
 */
package com.sina.sinakandian;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.data.MergedRecentLookListData;
import com.sina.sinakandian.data.RecentLookListData;
import com.sina.sinakandian.parser.MergedRecentLookListDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.ExpandDataListAdapter;
import com.sina.sinakandian.view.adapter.KandianDataListAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class RecentLookActivity extends CustomTitleActivity implements
        ITaskListener {
    private static final String TAG = "RecentLookActivity";
    private View mLoadingView;
    private ListView mRecentLookList;
    private KandianDataListAdapter mRecentLookListAdapter;
    private ExpandDataListAdapter mKandianListAdapter;
    private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;
    private int mVisibleFirstIndex = 0;
    private int mVisibleItemCount = 0;
    private int visibleLastIndex = 0;
    private TaskController mTaskController;
    private LogInUser mLoginUser;
    private RequestTask mTask;
    private Handler mHandler;
    private LayoutInflater mInflater;
    private RecentLookListData mRecentLookListData;
    /**
     * One-based start position of the next request; the value 1 means the first page and shows the
     * loading view.
     */
    private int mStartPosition = 1;
    /**
     * Number of items asked for per request, also used as the page size when turning a start
     * position into a page number.
     */
    private final int mRecentLookCount = 50;
    private String mActivityID;
    private MergedRecentLookListData mMergedRecentLookListData = null;
    private List<RecentLookListData> mListViewList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recent_look);

        // Views must be looked up first because init binds adapters and listeners to
        // mRecentLookList.
        findView();
        init();

        if (Util.isNetworkConnected(this)) {
            requestRecentLookDataFromNetwork(mStartPosition, mRecentLookCount);
        } else {
            loadRecentLookDataFromLocal();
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

    /**
     * 实例化控件.
     */
    private void findView() {
        mLoadingView = this.findViewById(R.id.rl_loading);
        mRecentLookList = (ListView) this.findViewById(R.id.kandian_list);
    }

    /**
     * 初始化值
     */
    private void init() {
        // Created here on the main thread so that callbacks posted to it in onTaskFinished run
        // where views may be touched.
        mHandler = new Handler();
        mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRecentLookListData = new RecentLookListData();
        mRecentLookListData.setList(null);
        mTaskController = TaskController.getInstance(this);
        // The hash code of this instance, as a string, is given to both adapters and returned by
        // getActivityID.
        mActivityID = String.valueOf(this.hashCode());
        mListViewList = new ArrayList<RecentLookListData>();

        mRecentLookListAdapter = new KandianDataListAdapter(RecentLookActivity.this,
        		RecentLookActivity.this, mActivityID);
        // Starts with an empty list, so the list shows no rows until cached or network data
        // replaces it.
        mRecentLookListAdapter.setList(mListViewList);
        mRecentLookList.setAdapter(mRecentLookListAdapter);

        mKandianListAdapter = new ExpandDataListAdapter(RecentLookActivity.this,
                RecentLookActivity.this, mActivityID);
        mKandianListAdapter.setList(mRecentLookListData);
        
        initTitleBar();
        mRecentLookList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });

        mRecentLookList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // For example, with first item 3 and six visible items, the last visible index is
                // 3 + 6 - 1 = 8.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                mVisibleFirstIndex = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastItemIndex = mRecentLookListAdapter.getCount();
                mListViewScrollerState = scrollState;
                // Images are refreshed only once scrolling stops, so no work is done for rows that
                // are passing by.
                if (mListViewScrollerState == SCROLL_STATE_IDLE) {
                    updateListViewItemAvator();
                    if (visibleLastIndex == lastItemIndex) {
                        mStartPosition = visibleLastIndex;
                    }
                }
            }
        });
    }

    private void loadRecentLookDataFromLocal() {
        // The cast assumes the file holds a MergedRecentLookListData written by onTaskFinished; a
        // null result leaves the list unchanged.
        mMergedRecentLookListData = (MergedRecentLookListData) Util
                .readDataFile(this, "recentlook.dat");
        // The loading view is hidden whether or not cached data was found.
        mLoadingView.setVisibility(View.GONE);
        if (mMergedRecentLookListData == null
                || mMergedRecentLookListData.getList() == null
                || mMergedRecentLookListData.getList().isEmpty()) {

        } else {
            mRecentLookListAdapter.setList(mMergedRecentLookListData.getList());
            LayoutParams parms = (LayoutParams) mRecentLookList.getLayoutParams();
            mRecentLookList.setAdapter(mRecentLookListAdapter);
            // The cast needs the list's parent to be a LinearLayout. The list is stretched to fill
            // its parent once it has rows.
            parms.height = LayoutParams.FILL_PARENT;
            mRecentLookList.setLayoutParams(parms);
        }

    }

    /**
     * 从网络加载最近浏览的数据
     */
    private void requestRecentLookDataFromNetwork(int startPosition, int requestCount) {
    	int page=startPosition;
        // Page 1 is the only case that shows the loading view. Any other start position is turned
        // into a page number.
        if (page == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
        }else{
        	
        	// For example, start 51 with count 50 gives ceil(1.02) + 1 = 3, and start 50 gives
        	// ceil(1.0) + 1 = 2.
        	page=(int)(Math.ceil((double)startPosition/requestCount)+1);
        }
        mLoginUser = Util.getUser(this);
        // With a null or empty uid no task is created, so no callback follows.
        if (mLoginUser.getUid() != null && !mLoginUser.getUid().equals("")) {
            mTask = new RequestTask(
                    ATask.REQ_TYPE_GET_RECENT_LOOK_MSG, this, this);
            mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
            MergedRecentLookListDataParser parser = new MergedRecentLookListDataParser();
            // The parser turns the response into the MergedRecentLookListData that onTaskFinished
            // receives as result.
            mTask.setParse(parser);
            String mPage = String.valueOf(page);
            String mCount = String.valueOf(requestCount);
            // The request signature is derived from the uid and a fixed key; the gsid taken from
            // the stored user is also added to the URL.
            String sign = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_SECRET");
            String gsid = mLoginUser.getGsid();
            try {
				mTask.setUrl(Util.generateInterRecentMSGURL(mLoginUser.getUid(), null, mPage, mCount, sign, gsid));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            mTaskController.pushTask(mTask);
        }
    }

    /**
     * 刷新最近浏览的列表界面.
     */
    private void updateRecentLookListView() {
        // An empty or missing result leaves the list showing its previous rows.
        if (mMergedRecentLookListData == null
                || mMergedRecentLookListData.getList() == null
                || mMergedRecentLookListData.getList().isEmpty()) {

        } else {
            mRecentLookListAdapter.setList(mMergedRecentLookListData.getList());
            LayoutParams parms = (LayoutParams) mRecentLookList.getLayoutParams();
            mRecentLookList.setAdapter(mRecentLookListAdapter);
            parms.height = LayoutParams.FILL_PARENT;
            mRecentLookList.setLayoutParams(parms);
        }
    }

    /**
     * 更新各个可见Item的图片信息
     */
    private void updateListViewItemAvator() {
        if (mRecentLookList != null) {
            // getChildAt counts only attached rows, so child i is adapter position
            // mVisibleFirstIndex + i; with first index 10 and five visible rows, children 0 to 4
            // map to positions 10 to 14.
            int length = mVisibleItemCount;
            for (int i = 0; i < length; i++) {
                if (mRecentLookList.getChildAt(i) != null) {
                    mRecentLookListAdapter.updateImage(
                            mRecentLookList.getChildAt(i), mVisibleFirstIndex + i);
                }
            }
        }
    }

    @Override
    public void onTaskFinished(final int stateCode, final ATask task, final Object result) {

        // Callbacks that arrive before init has created the handler are dropped.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (task instanceof RequestTask) {
                        if (stateCode == HttpStatus.SC_OK) {
                            // Success replaces the shown data and overwrites the cache file, so a
                            // later offline start sees this response.
                            mMergedRecentLookListData = (MergedRecentLookListData) result;
                            Util.saveDataFile(getApplicationContext(), mMergedRecentLookListData,
                                    "recentlook.dat");
                            updateRecentLookListView();
                            mLoadingView.setVisibility(View.GONE);
                        } else {
                        	mLoadingView.setVisibility(View.GONE);
                            initTitleBar();
                            // Any non-OK status shows the last cached data instead.
                            loadRecentLookDataFromLocal();
                        }
                    } else if (task instanceof GetImageTask) {
                        // Image results that arrive during a scroll are ignored here; the idle
                        // transition in the scroll listener refreshes those rows later.
                        if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
                            updateListViewItemAvator();
                        }
                    }

                }
            });
        }
    }

    /**
     * Exposed so that objects holding this activity can read or change the state that gates image
     * refreshes.
     */
    public int getmListViewScrollerState() {
        return mListViewScrollerState;
    }

    public void setmListViewScrollerState(int mListViewScrollerState) {
        this.mListViewScrollerState = mListViewScrollerState;
    }

    public String getActivityID() {
        return mActivityID;
    }

    @Override
    public void onClickRight() {
        if (Util.isNetworkConnected(this)) {
            // Resetting to 1 makes the request show the loading view and fetch the first page
            // again.
            mStartPosition = 1;
            requestRecentLookDataFromNetwork(mStartPosition, mRecentLookCount);
        } else {
            // Offline, the title-bar action shows the cached list and a toast explaining that no
            // recent items could be loaded.
            loadRecentLookDataFromLocal();
            Toast.makeText(this, R.string.network_error_no_recent_look, Toast.LENGTH_SHORT)
                    .show();
            initTitleBar();
        }
    }

    @Override
    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.ct_rl_title);
        addRightView();
        addMiddleView();
    }

}
