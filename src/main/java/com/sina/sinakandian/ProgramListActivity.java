/*
 * Lists TV channel categories and a row of hot programme tags. At start, categories come from the
 * cached "category.dat" file if it exists, else from the network when connected. Hot tags are
 * requested on every resume and also once from init. Both requests report back through
 * onTaskFinished, which switches on the task type on the UI thread. A fetched category list is
 * filtered by modifyCategory before it is saved and shown. Tapping a category passes the whole
 * CategoryData to ProgramListContentActivity; tapping a tag opens EpgContentActivity.
 */
package com.sina.sinakandian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.CategoryData;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.parser.CategoryParser;
import com.sina.sinakandian.parser.HotTagsDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.SimpleAdapterForCategoryList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class ProgramListActivity extends CustomTitleActivity implements ITaskListener {
    private final static String TAG = "ProgramListActivity";

    private int mListViewScrollerState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
    
	private CategoryData mCategoryData;
	/**
	 * Starts null and is handed to the adapter that way; it is filled from cache or network later
	 * and pushed into the adapter with setList.
	 */
	private List<String> mCategory = null; 
	
	private ListView mListView;
	private View mLoadingView;
	
	private SimpleAdapterForCategoryList mAdapter;
	
	private TaskController mTaskController;
	
    private String mActivityID;
    
    /**
     * Overwritten by each request, so it holds only the latest task; replies are told apart by
     * task type, not by this field.
     */
    private RequestTask mTask;
    
    private Handler mHandler;
    
    private LogInUser mLoginUser;
    
	/**
	 * If there is no cache file and no network, no category request is made and the loading view
	 * stays visible.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.program_list);
        findView();
        init();
		if (Util.isDataFileExist(this, "category.dat")) {
			loadDataFromLocal();
		} else {
			if (Util.isNetworkConnected(this)){
				requestDataFromNetwork();
			}
		}
	}

	/**
	 * onResume also runs right after onCreate, so on first start a connected device sends two
	 * hot-tag requests: one from init and one here.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (Util.isNetworkConnected(this)){
			requestHotTagsFromNetwork();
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
	
	private void findView(){
        mLoadingView = findViewById(R.id.pl_loading);
        mListView = (ListView) findViewById(R.id.program_list);
        mHotWordsView = (ViewGroup) findViewById(R.id.hot_words_layout);
	}

	/**
	 * Sets up the controller, the handler and the logged-in user before the adapter and the first
	 * hot-tag request, because the request is signed with the user's uid and gsid.
	 */
	private void init() {
		mTaskController = TaskController.getInstance(this);
		mHandler = new Handler();
        mActivityID = String.valueOf(hashCode());
        mLoginUser = Util.getUser(this);
        mHotTagList = new ArrayList<EpgData>();
		
		mAdapter = new SimpleAdapterForCategoryList(this, mCategory, R.layout.vw_simple_list_item, 
        		new int[]{R.id.iv_simple_list_item_Text,R.id.iv_simple_list_item_icon});
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(),ProgramListContentActivity.class);
				String sortName = mCategoryData.getCategoryName().get(position);
				intent.putExtra("categrory", sortName);
				intent.putExtra("data", mCategoryData);
				startActivity(intent);
			}
        });
        initTitleBar();
        setTitleRight(null);
        requestHotTagsFromNetwork();
	}
	
    private List<EpgData> mHotTagList = null;
    private ViewGroup mHotWordsView;
    /**
     * Rebuilds the tag row from scratch: old views are removed, then each EpgData becomes a
     * single-line, 18sp TextView with a 10-pixel top margin.
     */
    private void updateHotWordsList() {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parms.topMargin = 10;
        mHotWordsView.removeAllViews();
        for(int i = 0; i < mHotTagList.size(); i++){
        	TextView mText = new TextView(this);
        	final EpgData mTransData = mHotTagList.get(i);
            mText.setTextSize(18);
            mText.setTextColor(0xff4c4c4c);
            mText.setSingleLine(true);
        	mText.setText(mHotTagList.get(i).getTitle());
        	mText.setBackgroundResource(R.drawable.tips_bg);
        	mText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),EpgContentActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("channelName", mTransData.getTvName());
            		String imgUrl = new StringBuilder("http://image.kandian.net/e/")
                    .append(mTransData.getEpgId()).append(".jpg").toString();
            		mTransData.setImg(imgUrl);
					intent.putExtra("transData", mTransData);
					startActivity(intent);
				}
        	});
        	mHotWordsView.addView(mText, parms);
        }
    }

	/**
	 * Asks for 10 hot tags: the count is URL-encoded after the base query, then the signed suffix
	 * built from the uid signature and gsid is appended after '&'. The task is pushed only if
	 * encoding succeeds.
	 */
	private void requestHotTagsFromNetwork() {
		mTask = new RequestTask(ATask.REQ_TYPE_GET_HOT_TAGS, ProgramListActivity.this, ProgramListActivity.this);
        mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		HotTagsDataParser parser = new HotTagsDataParser(this);
		mTask.setParse(parser);
		String s = Util.generateSfromUid(mLoginUser.getUid(),
                "YOUR_OUTER_KEY");
        String gsid = mLoginUser.getGsid();
		StringBuilder preString = new StringBuilder("https://api.weibo.cn/2/kandian/getHotTags?");
		String count = String.valueOf(10);
		try {
			preString.append("&count=");
			preString.append(URLEncoder.encode(count, "UTF-8"));
			String afterString = Util.generateCommentURLAfter(s,gsid);
			mTask.setUrl(new StringBuilder(preString.toString()).append('&').append(afterString).toString());
			mTaskController.pushTask(mTask);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	private void requestDataFromNetwork() {
		mTask = new RequestTask(ATask.REQ_TYPE_GET_CATEGORY, ProgramListActivity.this, ProgramListActivity.this);
        mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		CategoryParser parser = new CategoryParser(this);
		mTask.setParse(parser);
		mTask.setUrl("http://api.new.weibo.cn/kandian/ezhunGetTvCategory");
		mTaskController.pushTask(mTask);
	}
	
	/**
	 * Reads the cached CategoryData; a null read leaves the list and the loading view as they
	 * were.
	 */
	private void loadDataFromLocal() {
		mCategoryData = (CategoryData)Util.readDataFile(this, "category.dat");
		if (mCategoryData != null) {
			mCategory = mCategoryData.getCategoryName();
			mAdapter.setList(mCategory);
			mListView.setAdapter(mAdapter);
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTaskFinished(final int stateCode, final ATask task, final Object result) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                public void run() {
                	// Non-RequestTask callbacks and unknown task types are ignored.
                	if (task instanceof RequestTask) {
                	    switch (task.getType()){
                	    case ATask.REQ_TYPE_GET_CATEGORY:
                	        // On success the list is filtered, saved to the cache, then shown; on
                	        // failure the loading view is hidden and the cached list is shown if
                	        // the file exists.
                	        if(stateCode == HttpStatus.SC_OK){
                                mCategoryData = (CategoryData)result;
                                modifyCategory();
                                Util.saveDataFile(getApplicationContext(), mCategoryData, "category.dat");
                                mCategory = mCategoryData.getCategoryName();
                                mAdapter.setList(mCategory);
                                mListView.setAdapter(mAdapter);
                                mLoadingView.setVisibility(View.GONE);
                	        } else {
                	            mLoadingView.setVisibility(View.GONE);
                	            if (Util.isDataFileExist(getApplicationContext(), 
                                        "category.dat")) {
                                    loadDataFromLocal();
                                }
                	        }
                	        break;
                	    case ATask.REQ_TYPE_GET_HOT_TAGS:
                	        // On success with an empty or null list, the row is made visible but
                	        // not rebuilt, so any earlier tags stay on screen.
                	        if(stateCode == HttpStatus.SC_OK){
                                mHotWordsView.setVisibility(View.VISIBLE);
                        		mHotTagList = (List<EpgData>)result;
                        		if(mHotTagList != null && !mHotTagList.isEmpty()){ 
                        			updateHotWordsList();
                        		}
                	        } else {
                                mHotWordsView.setVisibility(View.GONE);
                            }
                	        break;
                	    default:
                	        break;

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
	protected void initTitleBar() {
		mTitleBar = (TitleBar)findViewById(R.id.ct_pl_title);
		addMiddleView();
	}
	
    /**
     * Keeps only the satellite, local and central categories. The live category is removed first
     * by index. In the loop, each removal is followed by i-- so the next item, shifted into slot
     * i, is checked too: [A, Satellite, B, Local] becomes [Satellite, Local].
     */
    private void modifyCategory() {
        if (mCategoryData != null) {
            mCategory = mCategoryData.getCategoryName();
            if (mCategory != null) {
                String sinaLiveName = getString(R.string.sina_live);
                if (mCategory.contains(sinaLiveName)) {
                	int i = mCategory.indexOf(sinaLiveName);
                    mCategory.remove(i);
                }
                // keep only the satellite, local and central channel categories
                for(int i = 0; i < mCategory.size() ; i++){
                	String categoryName = mCategory.get(i);
                	if(!categoryName.equals(getString(R.string.satellite_channel)) &&
                			!categoryName.equals(getString(R.string.local_channel)) &&
                			!categoryName.equals(getString(R.string.central_channel))){
                		mCategory.remove(i);
                		i--;
                	}
                }
            }
        }
    }

}
