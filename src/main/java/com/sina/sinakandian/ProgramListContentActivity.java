/*
 * Shows the TV channels of one category in a grid. The category name and the CategoryData come in
 * as intent extras, and the name selects the channel list from the data's map. Tapping a channel
 * opens its play list. The scroll state is tracked so the grid is refreshed for image-task
 * completions only while the grid is idle, and once more whenever scrolling stops.
 */
package com.sina.sinakandian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.CategoryData;
import com.sina.sinakandian.data.TVData;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.GridViewAdapter;

import java.util.List;

public class ProgramListContentActivity extends CustomTitleActivity implements ITaskListener {
	
    private final static String TAG = "ProgramListContentActivity";
    
    private List<TVData> mTVList;
    private String mSortName;
	
    /**
     * Updated by the scroll listener and read by onTaskFinished on the UI thread to decide whether
     * a refresh is allowed.
     */
    private int mListViewScrollerState = GridView.OnScrollListener.SCROLL_STATE_IDLE;
    
	private CategoryData mCategoryData;
	private GridView mGridView;
	private View mLoadingView;
	
	private GridViewAdapter mGridViewAdapter;
	
	private TaskController mTaskController;
    
    private String mActivityID;
    
    private Handler mHandler;

    private RequestTask mTask;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.program_list_content);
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
        mLoadingView = findViewById(R.id.program_content_loading);
        mGridView = (GridView) findViewById(R.id.tv_grid_view);
	}

	/**
	 * If either extra is missing, mTVList stays null and the adapter gets null. The adapter is
	 * given this activity and its hash-based id; the loading view is hidden at once because no
	 * request is made here.
	 */
	private void init() {
        mHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		
        mActivityID = String.valueOf(hashCode());

		mCategoryData = (CategoryData)getIntent().getSerializableExtra("data");
		mSortName = getIntent().getStringExtra("categrory");
		if (mSortName != null && mCategoryData != null) {
			mTVList = mCategoryData.getTvList().get(mSortName);
		}
		
		initTitleBar();
		
		mGridViewAdapter = new GridViewAdapter(ProgramListContentActivity.this, this, mActivityID);
		mGridViewAdapter.setList(mTVList);
		mGridView.setAdapter(mGridViewAdapter);
		mLoadingView.setVisibility(View.GONE);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ProgramListContentActivity.this.mListViewScrollerState = scrollState;
                if (ProgramListContentActivity.this.mListViewScrollerState 
                		== GridView.OnScrollListener.SCROLL_STATE_IDLE) {
                	mGridViewAdapter.notifyDataSetChanged();
                }
			}
        	
        });
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),ChannelPlayListActivity.class);
				// Sends the channel id and name of the tapped position; this assumes mTVList was
				// found for the category.
				intent.putExtra("channelId", mTVList.get(position).getId());
				intent.putExtra("channelName",mTVList.get(position).getTv_name());
				startActivity(intent);
			}
        	
        });
	}
	

	/**
	 * Fills the title bar with a white "back" button on the left and the category name in the
	 * middle, and registers this activity as the bar's click listener.
	 */
	@Override
	protected void initTitleBar() {
		mTitleBar = (TitleBar)findViewById(R.id.ct_pro_content_title);
		Button leftBtn = new Button(this);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setTextSize(14);
		leftBtn.setTextColor(0xFFFFFFFF);
		leftBtn.setBackgroundResource(R.drawable.backbutton_bg);
		setTitleLeft(leftBtn);
		        
		TextView title = new TextView(this);
		title.setText(mSortName);
		title.setTextSize(20);
		title.setTextColor(0xFFFFFFFF);
		setTitleMiddle(title);
        mTitleBar.setBarClickListener(this);
	}
	
	@Override
	public void onTaskFinished(final int stateCode, final ATask task, final Object result) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                public void run() {
                	// Only image-task completions are handled; refreshing during a scroll is
                	// skipped to avoid redrawing the grid on every loaded image.
                	if (task instanceof GetImageTask) {
                	    if (mListViewScrollerState == GridView.OnScrollListener.SCROLL_STATE_IDLE) {
                            mGridViewAdapter.notifyDataSetChanged();
                        }
                	}
                }
            });
        }
    }

}
