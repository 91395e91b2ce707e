/*
 * Shows the logged-in user's subscribed programmes as a paged list. Each page is fetched by
 * queuing a RequestTask on the shared TaskController. The result comes back through
 * onTaskFinished, which is moved onto the main thread by mHandler and either replaces the list or
 * appends to it. mStartPosition is shared by the load-more button, the scroll listener,
 * onActivityResult and the result handler: the value 1 marks a fresh first-page load, and any
 * other value marks an appended page. Returning from a tapped item reloads from the first page.
 */
package com.sina.sinakandian;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.parser.EpgFavoriteListDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.FavoriteListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class SubcribeContentActivity extends CustomTitleActivity implements ITaskListener{

	private static final String TAG = "subcribeContentActivity";//设置日志的TAG标记
	
	
	private ListView mSubcribeList;//订阅列表listview的对象
	private FavoriteListAdapter mAdapter;//listview适配器
	
	private Handler mHandler;//消息队列
	
	private TaskController mTaskController;
	private RequestTask mTask;//任务
	
	private LogInUser mLoginUser;
	
	private List<EpgData> mFavoriteList;//节目列表集合
	
	private View mLoadingView;
	
	private TextView mHintView;//没有订阅内容时显示"您的订阅是空的"
		
	/**
	 * Page size, used to turn an item offset into a page number.
	 */
	private final int mItemCount = 10;
	private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;//listview当前滑动状态
	
	private int visibleLastIndex = 0;//最后可见的条目的索引
	
	/**
	 * 1 means a first-page load, where the whole list is replaced and the loading view is shown;
	 * any other value is an item offset for appending.
	 */
	private int mStartPosition = 1;//节目起始点
	
	private View loadMoreView;
	private Button loadMore_btn = null;
	
	private String mActivityID;//activity的id值
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.subcribe_content);
		
		findView();
		init();
	}

	private void findView()
	{
		mLoadingView = findViewById(R.id.subcribe_list_loading);
		
		mHintView  = (TextView)findViewById(R.id.subcribe_hintText);
		
		mSubcribeList = (ListView)findViewById(R.id.subcribe_list);
		
		mTitleBar = (TitleBar)findViewById(R.id.ct_subcribe_title);
		
		loadMoreView = this.getLayoutInflater().inflate(R.layout.load_more, null);
		loadMore_btn = (Button) loadMoreView.findViewById(R.id.load_more_btn);
	}
	
	private void init()
	{
		mHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		// Identity of this activity instance, handed to the adapter.
		mActivityID = String.valueOf(this.hashCode());
		
		
		mLoginUser = Util.getUser(this);
		
		mFavoriteList = new ArrayList<EpgData>();//实例化出节目集合
		mAdapter = new FavoriteListAdapter(this, this, mActivityID);//实例化出listview的适配器
		mAdapter.setList(mFavoriteList);//设置listView中显示的数据
		mSubcribeList.setAdapter(mAdapter);//设置适配器
		initTitleBar();
		// The first page is requested here, and its result arrives later through onTaskFinished.
		requestSubscribeListFromNetwork(mStartPosition);			
		
		loadMore_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				loadMore_btn.setText(getApplicationContext().getString(
						R.string.load_more_touch));
				// getCount is the number of loaded items, so with 10 shown the next request starts
				// at offset 10, which becomes page 2.
				mStartPosition = mAdapter.getCount();//从已显示的条目之后分页加载
				requestSubscribeListFromNetwork(mStartPosition);
			}
		});
		
		mSubcribeList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(getApplicationContext(), EpgContentActivity.class);
				i.putExtra("type", 1);
				
				EpgData transData = (EpgData) mAdapter.getItem(position);
				
				i.putExtra("channelName", transData.getTvName());
				
				i.putExtra("transData", transData);
				
				// Request code 100 is matched in onActivityResult to reload the list when the
				// detail screen returns.
				startActivityForResult(i, 100);
			}
		});
		
		//定制listview的滑动事件
		mSubcribeList.setOnScrollListener(new OnScrollListener(){

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// ListView positions include the footer row, which sits at index getCount().
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;//获取最后一条item的位置
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastItemIndex = mAdapter.getCount();//获取adapter中数据的项目
				
				mListViewScrollerState = scrollState;//获取listview的滑动状态
				
				if(mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) //获取listview处于空闲状态
				{
					// Rows are refreshed once scrolling stops, because image results that arrive
					// while scrolling skip their refresh in onTaskFinished.
					mAdapter.notifyDataSetChanged();
					// True when the load-more footer, at position getCount(), is the last visible
					// row.
					if(visibleLastIndex == lastItemIndex)
					{
						mStartPosition = visibleLastIndex;//从最后可见的条目开始分页加载
					}
				}
			}
		});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		switch(requestCode){
		case 100:
			// Any result code reloads from the first page, so changes made on the detail screen
			// show up.
			mStartPosition = 1;
			requestSubscribeListFromNetwork(mStartPosition);
			break;
		}
	}
	
	//获取我的订阅信息
	private void requestSubscribeListFromNetwork(int startPosition)
	{
		
		int page = 1;
		
		// Only a first-page load shows the full-screen loading view.
		if(startPosition == 1)
		{
			mLoadingView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Offset to page: 10 items shown gives ceil(10/10)+1 = 2, 20 gives 3, and 15 gives
			// ceil(1.5)+1 = 3.
			page = (int) Math.ceil((double)startPosition/mItemCount) + 1;
		}
		
		// The signature comes from the user's uid and a fixed secret string, and together with the
		// gsid it forms the query tail appended below.
		String signature = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_SECRET");
		
		String gsid = mLoginUser.getGsid();
		
		StringBuilder builder = new StringBuilder("https://api.weibo.cn/2/kandian/NewGetFavList");
		
		try
		{
			String afterString = Util.generateCommentURLAfter(signature, gsid);
			builder.append('?');
			builder.append("page");
			builder.append('=');
			builder.append(URLEncoder.encode(String.valueOf(page), "UTF-8"));
			builder.append('&');
			builder.append("hasextend");
			builder.append('=');
			builder.append(URLEncoder.encode("1", "UTF-8"));
			builder.append("&" + afterString);
			
			// This activity is the listener, so the parsed list reaches onTaskFinished.
			mTask = new RequestTask(ATask.REQ_TYPE_GET_FAVORITES, this, this);
			
			mTask.addParameter(RequestTask.PARAM_REQ_METHOD,
					"get");
			
			EpgFavoriteListDataParser parser = new EpgFavoriteListDataParser(this);
			mTask.setParse(parser);
			
			mTask.setUrl(builder.toString());

			mTaskController.pushTask(mTask);
		}
		catch (UnsupportedEncodingException e) 
		{
			// On an encoding failure no task is queued, and a loading view shown above stays
			// visible.
			e.printStackTrace();
		}
	}

	public void onTaskFinished(final int stateCode, final ATask task, final Object res){
		 // Posting to mHandler, created in init on the main thread, runs every view update below
		 // on that thread.
		 mHandler.post(new Runnable(){

			public void run() {
				if(stateCode == HttpStatus.SC_OK){
					if(task instanceof RequestTask){
						mLoadingView.setVisibility(View.GONE);
						int type = task.getType();
						switch(type){
						case ATask.REQ_TYPE_GET_FAVORITES:
						{
							mFavoriteList = (List<EpgData>) res;
							if(mFavoriteList != null && !mFavoriteList.isEmpty()){
							mHintView.setVisibility(View.GONE);//隐藏"您的订阅为空"
							// First page: the data is replaced and the footer rebuilt, and
							// removing it first keeps a repeat reload from adding a second footer.
							if(mStartPosition == 1)
							{
								mAdapter.setList(mFavoriteList);//设置适配器显示内容
								if (mSubcribeList.getFooterViewsCount() > 0) {
								mSubcribeList.removeFooterView(loadMoreView);
								}
								loadMore_btn.setText(getApplicationContext()
										.getString(R.string.load_more));
								mSubcribeList.addFooterView(loadMoreView);
								// The adapter is set again after the footer is added, so the list
								// is rebuilt with it.
								mSubcribeList.setAdapter(mAdapter);
								mLoadingView.setVisibility(View.GONE);
								initTitleBar();
							}
							else
							{
								// Later pages are appended to the adapter's existing items.
								mAdapter.addItem((List<EpgData>)res);
								loadMore_btn.setText(getApplicationContext()
										.getString(R.string.load_more));
								mAdapter.notifyDataSetChanged();
							}
							}else{
								// An empty first page shows the empty hint and clears the list,
								// while an empty later page only means no more items; the footer
								// is removed in both cases.
								mHintView.setVisibility(mStartPosition == 1 ? View.VISIBLE : View.GONE);
								if (mStartPosition == 1) {
									mAdapter.setList(mFavoriteList);//第一页为空时清空列表
									mAdapter.notifyDataSetChanged();
								}
								mSubcribeList.removeFooterView(loadMoreView);
							}
							break;
						}
						default:
							break;
						}
					}
					 // Image downloads only trigger a redraw while the list is idle, and the idle
					 // scroll handler refreshes the rest once scrolling stops.
					 if (task instanceof GetImageTask)
					 {
						 if(mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE)
						 {
							 mAdapter.notifyDataSetChanged();
						 }
					 }
				}else{
					mLoadingView.setVisibility(View.GONE);
					if(task instanceof RequestTask){
						// A failed page request shows a toast and also removes the load-more
						// footer.
						Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
						mSubcribeList.removeFooterView(loadMoreView);
					}
				}
			
			}
		});
	}
	
	@Override
	protected void initTitleBar(){
		mTitleBar.setBarClickListener(this);
		Button leftBtn = new Button(this);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setTextSize(14);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setBackgroundResource(R.drawable.backbutton_bg);
		this.setTitleLeft(leftBtn);
		
		
		TextView title = new TextView(this);
		title.setText(getString(R.string.my_subscribe));
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);
		this.setTitleMiddle(title);
	}
}
