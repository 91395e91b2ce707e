/*
 * Shows one program-guide entry passed in the intent as a serializable EpgData: its image, title,
 * time range, air state, average rating and a list of related posts. It also offers buttons to
 * post a "watching" message, open a compose screen, rate the show, play it, and toggle a
 * subscription from the title bar. Every network call builds a RequestTask with a parser and URL
 * and pushes it to the shared TaskController. Results come back through onTaskFinished, which
 * reposts them to mHandler and dispatches on the task type. Epg-file replies are also told apart
 * by their PARAM_DATA tag, UPDATE_TIME or UPDATE_TIME_FOR_SENDING.
 */
package com.sina.sinakandian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.EpgFileInfo;
import com.sina.sinakandian.data.EpgListData;
import com.sina.sinakandian.data.InterMsgData;
import com.sina.sinakandian.data.InterMsgListData;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.parser.EpgFileInfoParser;
import com.sina.sinakandian.parser.EpgListDataParser;
import com.sina.sinakandian.parser.InterMsgListDataParser;
import com.sina.sinakandian.parser.SimpleCommonDataParser;
import com.sina.sinakandian.parser.StatusDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.EpgCommentListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class EpgContentActivity extends CustomTitleActivity implements ITaskListener{
	private static final String TAG = "EpgContentActivity";

	/**
	 * Most recently built request; each request method overwrites it, so it only refers to the
	 * latest task, and replies are matched by type rather than through this field.
	 */
	private RequestTask mTask;
	private TaskController mTaskController;
	private EpgCommentListAdapter mAdapter;
	private Handler mHandler;
	
	/**
	 * String form of this activity's hash code, given to image tasks and the adapter as the owner
	 * id of their requests.
	 */
	private String mActivityID;
	/**
	 * Tracked so list refreshes happen only while the list is idle; each place that changes the
	 * data checks it before notifyDataSetChanged.
	 */
	private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * Defaults to 1 when the intent has no "type" extra; the channel name is read only for
	 * positive values.
	 */
	private int mType;
	private View mLoadingView;
	private ListView mCommentList;
	/**
	 * Backing list of the adapter; replaced by the server list when one arrives, and newly sent
	 * posts are inserted at index 0.
	 */
	private List<InterMsgData> mInterMsg;
	private EpgListData mEpgListData;
	private InterMsgListData mInterMsgData;
	private ImageView mEpgImg;
	private TextView mEpgName;
	private TextView mEpgTime;
	private TextView mEpgState;
	private ImageButton mVideoPlayButton;
	private String mChannelName;
	private EpgData mTransData;
	private String mStartTime;
	private LogInUser mLoginUser;
	private View mCommentSendingView;
	private Button sendWatchingBtn;
	private Button sendWeiboBtn;
	private Button scoreBtn;
	private String mTimeType;
	/**
	 * Collects image URLs from snapshot replies, with null stored as an empty string, and is
	 * handed to the compose screen.
	 */
	private ArrayList<String> mWeiboPics;
	private String sid;
	/**
	 * 0 means not subscribed, 1 subscribed; set only by updateTitleBar, it decides whether the
	 * watch button first asks to subscribe and which request the title-bar button sends.
	 */
	private int mSubscribeType = 0;
	/**
	 * Tag stored in PARAM_DATA so the epg-file reply only refreshes the air-state label.
	 */
	private static final int UPDATE_TIME = 1;
	/**
	 * Tag stored in PARAM_DATA so the epg-file reply opens the compose screen.
	 */
	private static final int UPDATE_TIME_FOR_SENDING = 2;
	private EpgFileInfo mEpgFile=null;
	private View mEpgContentLoadingView;
	private View mPingfenView;
	private Animation mView_in=null;
	private Animation mView_in2=null;
	private Animation mView_out=null;
	private RatingBar mPingfenRating;
	private RatingBar mIndicateRating;
	private ImageButton okBtn;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires the window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.epg_content);
		// Views must be looked up before init, which wires listeners to them and fills them.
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
	
	private void findView(){
		sendWatchingBtn = (Button) findViewById(R.id.send_watch_btn);
		sendWeiboBtn = (Button) findViewById(R.id.send_weibo_btn);
		scoreBtn = (Button) findViewById(R.id.score_btn);
		mVideoPlayButton=(ImageButton) findViewById(R.id.epg_paly_btn);
		okBtn=(ImageButton)findViewById(R.id.cancel_btn);
		mPingfenView=findViewById(R.id.pingfen_view);
		mEpgName = (TextView) findViewById(R.id.epg_name);
		mEpgTime = (TextView) findViewById(R.id.epg_time);
		mEpgState = (TextView) findViewById(R.id.epg_state);
		mEpgImg = (ImageView) findViewById(R.id.epg_comment_img);
		mLoadingView = findViewById(R.id.epg_comment_loading);
		mCommentList = (ListView) findViewById(R.id.epg_comment_list);
		mPingfenRating=(RatingBar) findViewById(R.id.rating_bar);
		mIndicateRating=(RatingBar)findViewById(R.id.indicaterating_bar);
		mCommentSendingView = findViewById(R.id.comment_sending_view);
		mEpgContentLoadingView = findViewById(R.id.epgcontent_loading_view);
	}
	
	/**
	 * Reads the intent extras, sets up the rating panel, list and buttons, and fires the first
	 * requests: post list, air time, average score and, when there is an epg id, the subscription
	 * state.
	 */
	private void init(){
		// Stays visible until the subscription-state reply (REQ_TYPE_GET_CID) hides it, on success
		// or failure.
		mEpgContentLoadingView.setVisibility(View.VISIBLE);
		mInterMsg = new ArrayList<InterMsgData>(); 
		mType = getIntent().getIntExtra("type", 1);
		mTransData = (EpgData) getIntent().getSerializableExtra("transData");
		if (mType > 0) {
			// Read before initTitleBar, which shows it as the title when it is not null.
			mChannelName = getIntent().getStringExtra("channelName");
		} 
		mHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		mActivityID = String.valueOf(hashCode());
		mLoginUser = Util.getUser(this);
		mWeiboPics = new ArrayList<String>();
		// Runs before the animations and listeners are set up; it starts the air-time and
		// average-score requests.
		initTransData();
		
		initTitleBar();
		mView_in = new ScaleAnimation(0f, 1f, 0f, 1f,Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f); ;
		mView_in.setDuration(500);
		mView_in2=new AlphaAnimation(0.5f, 1f);
		mView_in2.setDuration(300);
		mView_out = new AlphaAnimation(1f, 0f);
		mView_out.setDuration(300);
		mPingfenView.setVisibility(View.GONE);
		scoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each opening resets the stars to 2.5, which submits as 5 if left unchanged.
				mPingfenRating.setRating(2.5f);
				mPingfenView.setVisibility(View.VISIBLE);
				AnimationSet mAnimations = new AnimationSet(true);
				mAnimations.reset();
				mAnimations.addAnimation(mView_in2);
				mPingfenView.startAnimation(mAnimations);
				// While the rating panel is shown, the list and all three buttons are disabled so
				// only the panel takes input.
				mCommentList.setEnabled(false);
				sendWatchingBtn.setClickable(false);
				sendWeiboBtn.setClickable(false);
				scoreBtn.setClickable(false);
			}
		});
		// Confirms the rating: hides the panel and re-enables the list and two send buttons, but
		// leaves scoreBtn unclickable; updateScoreButton re-enables it only if the upload fails.
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationSet mAnimations = new AnimationSet(true);
				mAnimations.reset();
				mAnimations.addAnimation(mView_out);
				mPingfenView.startAnimation(mAnimations);
				mPingfenView.setVisibility(View.GONE);
				mCommentList.setEnabled(true);
				sendWatchingBtn.setClickable(true);
				sendWeiboBtn.setClickable(true);
				// The star value is doubled before sending, e.g. 3.5 stars gives 7.0, which
				// postProgramScoreToNetwork truncates to 7.
				float score=mPingfenRating.getRating()*2;
				postProgramScoreToNetwork(score);
			}
		});
		mAdapter = new EpgCommentListAdapter(this, this, mActivityID);
		mAdapter.setList(mInterMsg);
		mCommentList.setAdapter(mAdapter);
		
		// Adapter refreshes are held back while the list scrolls; when scrolling stops, one
		// refresh shows any changes made in the meantime.
		mCommentList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListViewScrollerState = scrollState;
				
				if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		// Opens the post-detail screen with type 2 and the StatusData of the tapped item.
		mCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getApplicationContext(),
						KandianCommentListActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("status",
						((InterMsgData) mAdapter.getItem(position)).getStatus());

				startActivity(intent);
			}
		});
		
		requestDataFromNetwork();
		
		// The subscription check runs only for a non-empty epg id; otherwise the loading view
		// stays and the title bar keeps its progress bar.
		String epgId=mTransData.getEpgId();
		if(epgId!=null&&!epgId.equals("")){
		try {
			requestCidFromEpgId(epgId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		}
		
		// The button text, set by updateServerTime, becomes the prefix of the posted message. When
		// not subscribed, a dialog asks first: confirming also subscribes, and cancelling still
		// posts. The back key dismisses the dialog without posting and hides the sending view.
		sendWatchingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String s =sendWatchingBtn.getText().toString();

				if(mSubscribeType ==0){
					AlertDialog.Builder builder=new AlertDialog.Builder(EpgContentActivity.this);
					builder.setTitle(getApplicationContext().getString(R.string.dingyue_dialog_title)).setCancelable(true)
					.setPositiveButton(getApplicationContext().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestSubscribeFromNetwork(ATask.REQ_TYPE_GET_SUBCRIBE);
									sendWatchingKandian(s);	
								}
					})
					.setNegativeButton(getApplicationContext().getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									sendWatchingKandian(s);								
								}
					});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								dialog.dismiss();
								if (mCommentSendingView.getVisibility() == View.VISIBLE) {
									mCommentSendingView
											.setVisibility(View.GONE);
								}
							}
							return false;
						}
					});
					builder.show();
				}else{
					sendWatchingKandian(s);	
				}
				// Shown on every click; the reply for REQ_TYPE_POST_SEND_WEIBO hides it on
				// success, and the default case of the failure branch hides it on error.
				mCommentSendingView.setVisibility(View.VISIBLE);
			}
		});
		
		sendWeiboBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the server time first; the reply, tagged UPDATE_TIME_FOR_SENDING, opens
				// the compose screen through turnToCommentAndWeibo.
				requestServerTimeAndType(mTransData.getEpgId(),UPDATE_TIME_FOR_SENDING);
				
			}
		});
		mVideoPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null or empty epg id the click does nothing.
				if (mTransData.getEpgId() != null
						&& !mTransData.getEpgId().equals("")) {
					requestPlayUrl(mTransData.getEpgId());
				}
			}
		});

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 100 is the one turnToCommentAndWeibo uses; a returned post is put at the
		// top of the list.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				StatusData newKandian = (StatusData) intent.getSerializableExtra("newKandian");
				if (newKandian != null) {
					InterMsgData newItem = new InterMsgData();
					newItem.setStatus(newKandian);
					mInterMsg.add(0,newItem);
					if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the header from mTransData, starts the air-time request tagged UPDATE_TIME, formats
	 * the start and end times joined by " - ", and asks for the average score. With null
	 * mTransData nothing here runs.
	 */
	private void initTransData() {
		if (mTransData != null) {
		
		loadImage(mTransData.getImg(), mEpgImg);
		
		mEpgName.setText(mTransData.getTitle());
		requestServerTimeAndType(mTransData.getEpgId(), UPDATE_TIME);
		String time = new StringBuilder().append(
				Util.parserDateFromSecond(mTransData.getStartTime())).append(
				" - ").append(
				Util.parserDateFromSecond(mTransData.getEndtTime()))
				.toString();
		mEpgTime.setText(time);
		
		reqeustAverageScoreFromNetwork();
		}
	}
	
	/**
	 * Header image default size of 170 by 170.
	 */
	private void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, 170, 170);
	}
	
	/**
	 * Sets whatever bitmap the controller returns right away. When the image task finishes,
	 * onTaskFinished calls loadImage again for the header URL so the fetched bitmap is shown.
	 */
	private void loadImage(String url, ImageView imageView, int width, int height) {
		GetImageTask task = new GetImageTask(mActivityID, url, this);
		task.setListener(this);
		task.setWidth(width);
		task.setHeight(height);
		Bitmap b = mTaskController.getBitmapResource(task);
		imageView.setImageBitmap(b);
	}
	
	/**
	 * Sends the user's score as a GET with uid, epg id and the integer part of the score (7.0
	 * becomes "7"), followed by the signed suffix from Util.generateCommentURLAfter. If encoding
	 * fails, the task is not pushed.
	 */
	private void postProgramScoreToNetwork(float score) {
		mTask = new RequestTask(ATask.REQ_TYPE_GET_PROGRAM_SCORE, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		StatusDataParser parser = new StatusDataParser();
		mTask.setParse(parser);
		String epgid=mTransData.getEpgId();
		String uid = mLoginUser.getUid();
		String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		StringBuilder preString=new StringBuilder("https://api.weibo.cn/2/kandian/setProgramScore?uId=");
		try {
			preString.append(URLEncoder.encode(uid, "UTF-8"));
			preString.append("&id=");
			preString.append(URLEncoder.encode(epgid, "UTF-8"));
			preString.append("&score=");
			preString.append(URLEncoder.encode(String.valueOf((int)score), "UTF-8"));
			preString.append("&");
			String afterString=Util.generateCommentURLAfter(s, gsid);
			mTask.setUrl(new StringBuilder(preString.toString()).append(afterString).toString());
			mTaskController.pushTask(mTask);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds the post as prefix + channel name + "#title#" + a play link ending in the epg id; the
	 * channel name is left out when it equals the jiemu_detail string. For example, prefix "P",
	 * channel "C", title "T" gives "PC#T#" before the link. The post is sent with the program
	 * image.
	 */
	private void sendWatchingKandian(String prex) {
		mTask = new RequestTask(ATask.REQ_TYPE_POST_SEND_WEIBO, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "post");
		StatusDataParser parser = new StatusDataParser();
		mTask.setParse(parser);
		mTask.setUrl("https://api.weibo.cn/2/kandian/sendWeibo");
		String uid = mLoginUser.getUid();
		String content;
		if (!mChannelName.equals(getString(R.string.jiemu_detail))) {

			content = new StringBuilder().append(prex)
					.append(mChannelName).append("#").append(
							mTransData.getTitle()).append("#").toString();
		} else {
			content = new StringBuilder().append(prex)
					.append("#").append(mTransData.getTitle()).append("#")
					.toString();

		}
		String contentImg=mTransData.getImg();
		String id=mTransData.getEpgId();
		String shortLink = "http://kandian.com/play/iplay.php?id=" + id;
		content = new StringBuilder().append(content).append(
				shortLink).toString();
		String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		mTask.addParameter(RequestTask.PARAM_POST_ENTITY,
				Util.generatePostEntity(uid, id, content, null,
						contentImg, null, null, null, null, null, null, null,
						ATask.REQ_TYPE_POST_SEND_WEIBO, s, gsid));

		mTaskController.pushTask(mTask);
	
	}
	
	/**
	 * Asks for the program's average score: the query starts with the signed suffix and then adds
	 * "&id=". The task is pushed only for a non-empty epg id, and the reply goes to
	 * updateScoreIndicate.
	 */
	private void reqeustAverageScoreFromNetwork(){
		mTask = new RequestTask(ATask.REQ_TYPE_GET_AVERAGESCORE, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		InterMsgListDataParser parser = new InterMsgListDataParser();
		mTask.setParse(parser);
		String epgid=mTransData.getEpgId();
		String uid=mLoginUser.getUid();
		String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		StringBuilder sBuilder;
		try {
			String preString=Util.generateCommentURLAfter(s, gsid);
			 sBuilder=new StringBuilder(preString);
			 if(epgid!=null&&!epgid.equals("")){
			 sBuilder.append("&id=");	 
			 sBuilder.append(URLEncoder.encode(epgid, "UTF-8"));
			 mTask.setUrl("https://api.weibo.cn/2/kandian/getAverageScore?" + sBuilder.toString());
             mTaskController.pushTask(mTask);
			 }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The server score is halved for the stars, e.g. "7" shows 3.5; a non-numeric string makes
	 * Float.valueOf throw NumberFormatException, which is not caught here.
	 */
	private void updateScoreIndicate(String score){
		float mScore=Float.valueOf(score);
		mIndicateRating.setRating(mScore/2);
	}
	
	/**
	 * The reply is a URL string that onTaskFinished opens with an ACTION_VIEW intent.
	 */
	private void requestPlayUrl(String epgid){
		mTask = new RequestTask(ATask.REQ_TYPE_GET_VIDEO_PLAY, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		SimpleCommonDataParser parser = new SimpleCommonDataParser();
		mTask.setParse(parser);
		String url = "http://inner.kandian.com/e/api/epg/getMobileUrl.php?epgId="+epgid;
		mTask.setUrl(url);
		mTaskController.pushTask(mTask);
	}
	
	/**
	 * The type is stored in PARAM_DATA because both callers share REQ_TYPE_GET_EPG_FILE, and the
	 * reply handler needs it to choose between updating the label and opening the compose screen.
	 */
	private void requestServerTimeAndType(String epgid,int type){
		mTask=new RequestTask(ATask.REQ_TYPE_GET_EPG_FILE,this,this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		mTask.addParameter(RequestTask.PARAM_DATA,type);
		EpgFileInfoParser parser=new EpgFileInfoParser();
		mTask.setParse(parser);
		String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		String url;
		try {
			url = Util.generateFileURL(epgid, null, null,ATask.REQ_TYPE_GET_EPG_FILE, s, gsid);
			mTask.setUrl(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Pushed even when URL building threw.
		mTaskController.pushTask(mTask);
	}

	/**
	 * Loads the posts for this program, passing how far the current time is past the start time.
	 * For example, current 1000 and start 400 give 600; a start of 1200 gives -200, clamped to 0.
	 * A null or empty start also gives 0.
	 */
	private void requestDataFromNetwork() {
		mTask = new RequestTask(ATask.REQ_TYPE_GET_INTER_MSG_LIST, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		InterMsgListDataParser parser = new InterMsgListDataParser();
		mTask.setParse(parser);
		String epgid=mTransData.getEpgId();
		String uid=mLoginUser.getUid();
		String st=mTransData.getStartTime();
		Long offset=0L;
		if(st!=null&&!st.equals("")){
		  offset=Long.valueOf(Util.getCurrentTime())-Long.valueOf(mTransData.getStartTime());
	    }
		if(offset<0){
			offset=0L;
		}
		try {
			String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
			String gsid = mLoginUser.getGsid();
			mTask.setUrl(Util.generateInterMSGListURL(epgid, uid, st,String.valueOf(offset), null, null, null, null,
					null,s, gsid));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mTaskController.pushTask(mTask);
	}
	
	/**
	 * Creates or deletes the subscription depending on requestType. Create passes "1" and inserts
	 * "&" before the signed suffix, while delete passes null and appends the suffix directly. Any
	 * other type pushes the task with no URL set.
	 */
	private void requestSubscribeFromNetwork(int requestType){
		mTask = new RequestTask(requestType, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		InterMsgListDataParser parser = new InterMsgListDataParser();
		mTask.setParse(parser);
		String epgid=mTransData.getEpgId();
		String uid=mLoginUser.getUid();
		String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		switch(requestType){
		case ATask.REQ_TYPE_GET_SUBCRIBE:
		try {
			String afterString=Util.generateCommentURLAfter(s, gsid);
			String preString=Util.generateSubscribe("https://api.weibo.cn/2/kandian/favorites_create", epgid, uid, "1", requestType);
			mTask.setUrl(new StringBuilder(preString).append("&").append(afterString).toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			break;
		case ATask.REQ_TYPE_GET_DELETE_SUBCRIBE:
			try {
				String afterString=Util.generateCommentURLAfter(s, gsid);
				String preString=Util.generateSubscribe("https://api.weibo.cn/2/kandian/favorites_delFavoritesList", epgid, uid, null, requestType);
				mTask.setUrl(new StringBuilder(preString).append(afterString).toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
				break;
		}
		mTaskController.pushTask(mTask);
	}

	@Override
	public void onTaskFinished(final int stateCode, final ATask task, final Object result) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (stateCode == HttpStatus.SC_OK) {
						// An image reply for the header URL reloads the header; any other image
						// belongs to a list row, so the list is refreshed when idle.
						if (task instanceof GetImageTask) {
							if (task.getUrl().equals(mTransData.getImg())) {
								loadImage(mTransData.getImg(), mEpgImg);
							} else {
								if(mListViewScrollerState ==OnScrollListener.SCROLL_STATE_IDLE){
									mAdapter.notifyDataSetChanged();
								}
							}
						}

						if (task instanceof RequestTask) {
							switch (task.getType()) {
							// Replaces the list only when the server sends a non-empty one, so an
							// empty reply keeps any posts already added. The loading view is
							// hidden either way.
							case ATask.REQ_TYPE_GET_INTER_MSG_LIST:
								mInterMsgData = (InterMsgListData) result;
								if (mInterMsgData != null&&mInterMsgData.getTransList() != null
										&& !mInterMsgData.getTransList()
												.isEmpty()) {
									mInterMsg=mInterMsgData.getTransList();
									mAdapter.setList(mInterMsg);
									mCommentList.setAdapter(mAdapter);
									if (mListViewScrollerState ==OnScrollListener.SCROLL_STATE_IDLE) {
										mAdapter.notifyDataSetChanged();
									}
								}
								mLoadingView.setVisibility(View.GONE);
								break;
							case ATask.REQ_TYPE_POST_SEND_WEIBO:
								mCommentSendingView.setVisibility(View.GONE);
								
								// A send counts as a success only when the returned StatusData
								// carries a user; the new post is then put at the top of the list.
								if (result != null) {
									if (((StatusData) result).getUser() != null) {
										Toast.makeText(getApplicationContext(), R.string.kandian_send_success, Toast.LENGTH_SHORT).show();
										StatusData newKandian = (StatusData) result;
										if (newKandian != null) {
											InterMsgData newItem = new InterMsgData();
											newItem.setStatus(newKandian);
											mInterMsg.add(0,newItem);
											if (mListViewScrollerState ==OnScrollListener.SCROLL_STATE_IDLE) {
												mAdapter.notifyDataSetChanged();
											}
										}
									} else {
										Toast.makeText(getApplicationContext(), R.string.kandian_send_fail, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), R.string.kandian_send_fail, Toast.LENGTH_SHORT).show();
								}
								break;
							case ATask.REQ_TYPE_GET_EPG_FILE:
								mEpgFile = (EpgFileInfo) result;
								RequestTask aTask = (RequestTask) task;
								// The tag set by requestServerTimeAndType picks the follow-up; any
								// other value does nothing.
								int timeType = (Integer) (aTask.getParam(RequestTask.PARAM_DATA));
								if (timeType == UPDATE_TIME) {
									updateServerTime(mEpgFile);
								}
								if (timeType == UPDATE_TIME_FOR_SENDING) {
									turnToCommentAndWeibo(mEpgFile);
								}
								break;
							// Both reply types share one handler. "0" shows the subscribe button
							// and "1" the unsubscribe button. Null falls back to the subscribe
							// button with an error toast, and any other string leaves the title
							// bar as it was.
							case ATask.REQ_TYPE_GET_CID:
							case ATask.REQ_TYPE_GET_CHECK_COLLECTION:
								mEpgContentLoadingView.setVisibility(View.GONE);
								String code = (String) result;
									if (code!=null) {
										if (code.equals("0")) {
											updateTitleBar(0);
										}
										if (code.equals("1")) {
											updateTitleBar(1);
										}
									}else{
										updateTitleBar(0);
										Toast.makeText(getApplicationContext(), R.string.network_error_and_get_subscribe_state_fail, Toast.LENGTH_SHORT).show();
									}
								break;
							// "1" means the subscription was created and switches the title button
							// to unsubscribe; "0" only shows a failure toast.
							case ATask.REQ_TYPE_GET_SUBCRIBE:
								if (result != null) {
									String sResult = (String) result;
									if (sResult.equals("1")) {
										Toast.makeText(getApplicationContext(),R.string.dingyue_success,Toast.LENGTH_SHORT).show();
										updateTitleBar(1);
									}
									if (sResult.equals("0")) {
										Toast.makeText(getApplicationContext(),R.string.dingyue_fail,Toast.LENGTH_SHORT).show();
									}
								}
								break;
							case ATask.REQ_TYPE_GET_DELETE_SUBCRIBE:
								if (result != null) {
									String sResult = (String) result;
									if (sResult.equals("1")) {
										Toast.makeText(getApplicationContext(), R.string.dingyue_cancel_success, Toast.LENGTH_SHORT).show();
										updateTitleBar(0);
									}
									if (sResult.equals("0")) {
										Toast.makeText(getApplicationContext(), R.string.dingyue_cancel_fail, Toast.LENGTH_SHORT).show();			
									}
								}
								break;
								case ATask.REQ_TYPE_GET_AVERAGESCORE:	
									String score =(String) result;
								    if (score!=null&&!score.equals("")) {
								    	updateScoreIndicate(score);
								    }
									break;
								// On "1" the button shows the submitted score and stays
								// unclickable; on "0" it is made clickable again for another try.
								case ATask.REQ_TYPE_GET_PROGRAM_SCORE:
									if(result!=null){
										String sResult = (String) result;
										if (sResult.equals("1")) {
											Toast.makeText(getApplicationContext(), R.string.pingfen_upload_success, Toast.LENGTH_SHORT).show();
											updateScoreButton(1);
										}
										if (sResult.equals("0")) {
											updateScoreButton(0);
											Toast.makeText(getApplicationContext(), R.string.pingfen_upload_fail, Toast.LENGTH_SHORT).show();			
										}
									}
									break;
								case ATask.REQ_TYPE_GET_VIDEO_PLAY:
									String playUrl = (String)result;
									if (playUrl!=null) {
										Intent iStream = new Intent();
										iStream.setAction("android.intent.action.VIEW");
										Uri stream = Uri.parse(playUrl);
										iStream.setData(stream);
										startActivity(iStream);
									}
									break;
							default:
								break;
							}
						}
					} else {
						if (task instanceof RequestTask) {
							switch (task.getType()) {
							case ATask.REQ_TYPE_GET_INTER_MSG_LIST:
								mLoadingView.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), R.string.network_error_and_get_inter_list_fail, Toast.LENGTH_SHORT).show();
								if (mListViewScrollerState ==OnScrollListener.SCROLL_STATE_IDLE) {
									mAdapter.notifyDataSetChanged();
								}
								break;
							case ATask.REQ_TYPE_GET_EPG_FILE:
								mEpgFile = (EpgFileInfo) result;
								RequestTask aTask = (RequestTask) task;
								int timeType = (Integer) (aTask.getParam(RequestTask.PARAM_DATA));
								if (timeType == UPDATE_TIME) {
									updateServerTime(mEpgFile);
								}
								if (timeType == UPDATE_TIME_FOR_SENDING) {
									turnToCommentAndWeibo(mEpgFile);
								}
								break;
							case ATask.REQ_TYPE_POST_SNAPSHOT:
								String imageUrl = (String) result;
								// Null becomes an empty string so that each snapshot reply still
								// adds one entry.
								if(imageUrl==null) imageUrl="";
								mWeiboPics.add(imageUrl);
							break;	
							case ATask.REQ_TYPE_GET_CID:
								mEpgContentLoadingView.setVisibility(View.GONE);
								updateTitleBar(0);
								Toast.makeText(getApplicationContext(), R.string.network_error_and_get_subscribe_state_fail, Toast.LENGTH_SHORT).show();
								break;
							case ATask.REQ_TYPE_GET_PROGRAM_SCORE:
								Toast.makeText(getApplicationContext(), R.string.network_error_and_score_fail, Toast.LENGTH_SHORT).show();
								updateScoreButton(0);
								break;
							default:
								mCommentSendingView.setVisibility(View.GONE);								
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * flag 1 writes the doubled star value on the button, e.g. 3.5 stars shows "7.0"; any other
	 * flag only makes the button clickable again.
	 */
	private void updateScoreButton(int flag){
		if (flag==1) {
			float score=mPingfenRating.getRating()*2;
			scoreBtn.setText(String.valueOf(score));
		}else{
			scoreBtn.setClickable(true);
		}
	}
	
	/**
	 * Sets the air-state label and the watch-button text. A time past the end time is "over",
	 * before the start time is "future", and anything in between, ends included, is "current". For
	 * example, with start 100 and end 200, a server time of 150 is current. With no server time,
	 * the device time from Util.getCurrentTime is compared instead.
	 */
	private String updateServerTime(EpgFileInfo aFile) {
		String serverTime = null;
		if (aFile != null && !aFile.getServerTime().equals("")) {
			serverTime = aFile.getServerTime();
			if (Long.valueOf(serverTime) > Long.valueOf(mTransData.getEndtTime())) {
				mEpgState.setText("("
						+ getString(R.string.show_over) + ")");
				sendWatchingBtn.setText(getString(R.string.want_watch));
			} else if (Long.valueOf(serverTime) < Long.valueOf(mTransData
					.getStartTime())) {
				mEpgState.setText("("
						+ getString(R.string.show_future) + ")");
				sendWatchingBtn.setText(getString(R.string.want_watch));
			} else {
				mEpgState.setText("("									
						+ getString(R.string.show_current) + ")");
				sendWatchingBtn.setText(getString(R.string.now_watch));
			}
		} else {
			if (Util.getCurrentTime() > Long.valueOf(mTransData.getEndtTime())) {
				mEpgState.setText("("							
						+ getString(R.string.show_over) + ")");
				sendWatchingBtn.setText(getString(R.string.want_watch));
			} else if (Util.getCurrentTime() < Long.valueOf(mTransData.getStartTime())) {
				mEpgState
						.setText("("						
								+ getString(R.string.show_future)
								+ ")");
				sendWatchingBtn.setText(getString(R.string.want_watch));
			} else {
				mEpgState.setText("("							
						+ getString(R.string.show_current) + ")");
				sendWatchingBtn.setText(getString(R.string.now_watch));
			}
		}
		return serverTime;
	}

	/**
	 * Opens the compose screen with request code 100. It passes the epg id as "sid", a time type
	 * computed like updateServerTime but falling back to "future" when there is no server time,
	 * and the epg file, snapshot images and program data. It also passes a "channel#title#"
	 * prefix, without the channel when it equals jiemu_detail.
	 */
	private void turnToCommentAndWeibo(EpgFileInfo aFile) {
		Intent intent = new Intent(getApplicationContext(),
				CommentAndWeiboActivity.class);
		intent.putExtra("type", 2);
		sid=mTransData.getEpgId();
		intent.putExtra("sid", sid);
		String serverTime = null;
		if (aFile != null && !aFile.getServerTime().equals("")) {
			serverTime = aFile.getServerTime();
		}
		if (serverTime != null && !serverTime.equals("")) {
			if (Long.valueOf(serverTime) > Long.valueOf(mTransData.getEndtTime())) {
				mTimeType = "over";
			} else if (Long.valueOf(serverTime) < Long.valueOf(mTransData.getStartTime())) {
				mTimeType = "future";
			} else {
				mTimeType = "current";	
			}
		} else {
			mTimeType = "future";
		}
		intent.putExtra("timeType", mTimeType);
		intent.putExtra("epgFile", aFile);
		intent.putStringArrayListExtra("weiboImages", mWeiboPics);
		intent.putExtra("transData", mTransData);
		String kandianPreContent;
		if (!mChannelName.equals(getString(R.string.jiemu_detail))) {
			kandianPreContent = new StringBuilder().append(mChannelName)
					.append("#").append(mTransData.getTitle()).append("#").toString();
		} else {
			kandianPreContent = new StringBuilder().append("#")
					.append(mTransData.getTitle()).append("#").toString();
		}
		intent.putExtra("content", kandianPreContent);
		startActivityForResult(intent, 100);
	}

	/**
	 * The right slot starts as a small progress bar; updateTitleBar replaces it with a subscribe
	 * or unsubscribe button once the subscription state is known.
	 */
	@Override
	protected void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.ct_epg_content_title);
		Button leftBtn = new Button(this);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setTextSize(14);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setBackgroundResource(R.drawable.backbutton_bg);
		setTitleLeft(leftBtn);

		if (mChannelName!=null) {
		TextView title = new TextView(this);
		title.setText(mChannelName);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		setTitleMiddle(title);
	    }

		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmallTitle);
		progressBar.setPadding(10, 10, 10, 10);
		setTitleRight(progressBar);
		mTitleBar.setBarClickListener(this);
	}
	
	/**
	 * Stores the state first, so onClickRight and the watch button read it; a value other than 0
	 * or 1 is stored but leaves the title bar unchanged.
	 */
	private void updateTitleBar(int subscribetype){
		this.mSubscribeType=subscribetype;
		if(subscribetype==0){
			Button rightBtn = new Button(this);
			rightBtn.setText(getString(R.string.dingyue));
			rightBtn.setTextSize(14);
			rightBtn.setTextColor(Color.WHITE);
			rightBtn.setPadding(5, 5, 5, 5);

			rightBtn.setBackgroundResource(R.drawable.rightbutton_bg);

			setTitleRight(rightBtn);
			mTitleBar.setBarClickListener(this);
		}
		if(subscribetype==1){
			Button rightBtn = new Button(this);
            rightBtn.setText(getString(R.string.dingyue_cancel));
			rightBtn.setTextSize(14);
			rightBtn.setTextColor(Color.WHITE);
			rightBtn.setPadding(5, 5, 5, 5);
			rightBtn.setBackgroundResource(R.drawable.rightbutton_bg);
			setTitleRight(rightBtn);
			mTitleBar.setBarClickListener(this);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back;
		// Back while the rating panel is open closes it without submitting, re-enables every
		// control including scoreBtn, and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mPingfenView.getVisibility() == View.VISIBLE) {
			mPingfenView.startAnimation(mView_out);
			mPingfenView.setVisibility(View.GONE);
			mCommentList.setEnabled(true);
			sendWatchingBtn.setClickable(true);
			sendWeiboBtn.setClickable(true);
			scoreBtn.setClickable(true);
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	public void onClickRight() {
		// Sends a create when not subscribed and a delete when subscribed; the reply updates the
		// button through updateTitleBar.
		if(mSubscribeType==0) {
			requestSubscribeFromNetwork(ATask.REQ_TYPE_GET_SUBCRIBE);
		}
		if(mSubscribeType==1) {
			requestSubscribeFromNetwork(ATask.REQ_TYPE_GET_DELETE_SUBCRIBE);
		}

	}
	
	/**
	 * Asks whether this epg is already subscribed; the reply is handled as REQ_TYPE_GET_CID. The
	 * encoding call before the try throws to the caller, which is why init wraps this call.
	 */
	private void requestCidFromEpgId(String epgId) throws UnsupportedEncodingException{
		StringBuilder url = new StringBuilder("https://api.weibo.cn/2/kandian/favorites_checkEpg?id=");
		if (epgId != null && !epgId.equals("")) {
					url.append(URLEncoder.encode(epgId, "UTF-8"));
		}
		String uid = mLoginUser.getUid();
		String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		String gsid = mLoginUser.getGsid();
		String afterString;
		try {
			afterString = Util.generateCommentURLAfter(s, gsid);
			url.append("&" +afterString);
			mTask = new RequestTask(ATask.REQ_TYPE_GET_CID, this, this);
			mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
			EpgListDataParser parser = new EpgListDataParser();
			mTask.addParameter(RequestTask.PARAM_ID, epgId);
			mTask.setParse(parser);
			mTask.setUrl(url.toString());
			mTaskController.pushTask(mTask);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

}
