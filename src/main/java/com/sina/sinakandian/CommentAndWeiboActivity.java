/*
 * Lets the user write either a comment (type 1) or a kandian status post (type 2). For a live post
 * it also offers a picture to attach, chosen from the programme image and server snapshots taken
 * at evenly spaced moments since the programme began. init reads the intent, sets the
 * remaining-character counter and, for live posts, starts the first snapshot request. Every send
 * and snapshot request is a RequestTask pushed to the shared TaskController, and each result comes
 * back through onTaskFinished. The shared state is mPictureUrls (one URL slot per time offset, ""
 * while unknown), mCurrentViewIndex (the flipper page shown, covering slots 2k and 2k+1) and
 * picpath, the URL that will be attached when the post is sent.
 */
package com.sina.sinakandian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.EpgFileInfo;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.parser.CommentDataParser;
import com.sina.sinakandian.parser.InterMsgListDataParser;
import com.sina.sinakandian.parser.StatusDataParser;
import com.sina.sinakandian.util.TextUtils;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class CommentAndWeiboActivity extends CustomTitleActivity implements
		ITaskListener, GestureDetector.OnGestureListener {

	private static final String TAG = "CommentAndWeiboActivity";

	private EditText mEdit;
	
	private TextView mTextNum;

	private GalleryAdapter mGalleryAdapter;
	
	private String mContent;
	private String mShortLink;

	private LogInUser mLoginUser;

	private ImageButton mLast;
	private ImageButton mNext;

	private ImageView mSelectedImage;

	private List<String> mPictureUrls;
	
	private Handler mHandler;

	private TaskController mTaskController;
	private RequestTask mTask;

	// 定义轮播区域
	private ViewFlipper mViewFlipper;

	private String mActivityID;

	private GestureDetector mGestureDetector;

	private LayoutInflater mInflater;

	// 点击发送微博时用的
	private String picpath;
	private String sid;
	private EpgFileInfo mEpgFile;

	/**
	 * 1 selects the comment screen and 2 the status screen; any other value hides the picture area
	 * and ignores the send button.
	 */
	private int type; // 区分评论和看点界面

	private int mCurrentViewIndex;

	/**
	 * Number of time offsets and snapshot slots; divided by two it gives the number of flipper
	 * pages, so 6 gives 3 pages.
	 */
	private final int mPicLength = 6;
	private int mListViewScrollerState = 0;
	private long[] mTimeOffset;
	private final int mTotalCount = 140; // 输入框内的最大计数
	/**
	 * Starts at the full limit, then in init is overwritten with the counter value shown after the
	 * initial content and link are subtracted.
	 */
	private int mTextCount = 140; // 字数限制
	/**
	 * The limit that typed text is checked against, both in the live counter and before sending;
	 * for type 2 it is reduced by the length of the appended short link.
	 */
	private int mMostTextCount = 140; // 字数限制
	/**
	 * Holds the bitmap made from the last thumbnail the user tapped, so onDestroy can recycle it.
	 */
	private Bitmap mBitmap = null;
	private EpgData mTransData = null;
	/**
	 * Only the value "current" (live) enables snapshot fetching and sending a picture with no
	 * text.
	 */
	private String mTimeType; // 区分直播还是点播
	private View mLoadingView;
	private String mCurrentTime;
	private View mPicLoadingView;
	private View mSendingView;
	private View mWeiboView;
	private Button mRightBtn;
	private StatusData mStatus;
	private long mActivityStartTime = 0L;
	private long mActivityCurrentTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why the layout is set afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_and_weibo);

		// Views must be looked up before init, which reads and changes them.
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
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	/**
	 * 查找相应的view控件
	 */
	private void findView() {
		mEdit = (EditText) findViewById(R.id.comment_edit);
		mTextNum = (TextView) findViewById(R.id.text_count);
		mViewFlipper = (ViewFlipper) findViewById(R.id.image_gallery);
		mLast = (ImageButton) findViewById(R.id.last_flag);
		mNext = (ImageButton) findViewById(R.id.next_flag);
		mSelectedImage = (ImageView) findViewById(R.id.selected_image);
		mWeiboView = findViewById(R.id.weibo_layout);
		mPicLoadingView = findViewById(R.id.epg_pic_loading);
		mSendingView = findViewById(R.id.weibo_sending_view);

	}

	/**
	 * 初始化，给应用控件填充数据
	 */
	private void init() {

		mLoginUser = Util.getUser(this);

		// Tags the GetImageTask and GalleryAdapter requests with an id unique to this activity
		// instance.
		mActivityID = String.valueOf(this.hashCode());

		// Created on the thread running onCreate, so results posted through it in onTaskFinished
		// run on that UI thread.
		mHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		mGestureDetector = new GestureDetector(this);

		mPictureUrls = new ArrayList<String>();
		// Slot i of mTimeOffset pairs with slot i of mPictureUrls; every URL slot starts as "" to
		// mean not yet fetched.
		mTimeOffset = new long[mPicLength];
		for(int i = 0; i < mTimeOffset.length; i ++){
			mPictureUrls.add("");
		}
		mActivityStartTime = Util.getCurrentTime();
		// 初始化评论界面的控件状态

		type = getIntent().getIntExtra("type", 0);
		if (type == 2) {
			mTransData = (EpgData) getIntent().getSerializableExtra("transData");
			mTimeType =  getIntent().getStringExtra("timeType");
			// Any type-2 post that is not live gets no snapshot area; the programme image, when
			// present, is attached as is.
			if(!mTimeType.equals("current")){
				mWeiboView.setVisibility(View.GONE);
				if(mTransData != null && mTransData.getImg()!= null){
					picpath = mTransData.getImg();
				}else{
					picpath = null;
				}
			}else {
				mEpgFile = (EpgFileInfo) getIntent().getSerializableExtra("epgFile");
				// Snapshots need the server time; without it the picture area is hidden and
				// nothing is attached.
				if(mEpgFile != null && mEpgFile.getServerTime() != null && !mEpgFile.getServerTime().equals("")){
					
					mCurrentTime = mEpgFile.getServerTime();
					mPicLoadingView.setVisibility(View.VISIBLE);
					// Inserting at index 0 shifts the empty slots up, so slot 0 holds the
					// programme image and slots 1 to 5 wait for snapshots.
					mPictureUrls.add(0, mTransData.getImg());
					if(mTransData.getStartTime() != null && !mTransData.getStartTime().equals("")){
						// Offsets split the elapsed time into mPicLength equal steps, with slot 0
						// kept at 0; if elapsed is 600, offsets become 0, 100, 200, 300, 400, 500.
						long startTime = Long.valueOf(mCurrentTime) - Long.valueOf(mTransData.getStartTime());
						for (int i = 1; i < mTimeOffset.length; i++) {
							mTimeOffset[i] = i * (startTime / mTimeOffset.length);
						}
					}
					// Only the first snapshot is fetched here; its arrival builds the flipper, and
					// the other slots are fetched as the user pages.
					requestSnapShotFromNetwork(mTimeOffset[1],1);
				}else{
					mWeiboView.setVisibility(View.GONE);
					picpath = null;
				}
			}
		} else {
			mWeiboView.setVisibility(View.GONE);
		}
			sid = getIntent().getStringExtra("sid");
			// The play link for this sid is appended to every status post, so its length is
			// reserved from the limit below.
			mShortLink = "http://kandian.com/play/iplay.php?id=" + sid;
			mContent = getIntent().getStringExtra("content");
			if (type == 1) {
				if (mContent != null && !mContent.equals("")) {
					// For comments the counter is 140 minus the content length; no link is
					// reserved.
					mTextNum.setText(String.valueOf(mTextCount
							- TextUtils.getTextLength(mContent)));
				} else {
					mTextNum.setText(String.valueOf(mTextCount));
				}
			}else {
				if (mContent != null && !mContent.equals("")) {
					// Example: with content counting 30 and the link counting 20, the counter
					// shows 90 and mMostTextCount becomes 120.
					mTextNum.setText(String.valueOf(mTextCount
							- TextUtils.getTextLength(mContent)
							- TextUtils.getTextLength(mShortLink)));
					
				}else{
					mTextNum.setText(String.valueOf(mTextCount
							- TextUtils.getTextLength(mShortLink)));
				}
				mMostTextCount -= TextUtils.getTextLength(mShortLink);
			}
			// Parses the counter text back; this works because every branch above writes a plain
			// integer.
			mTextCount = Integer.valueOf(mTextNum.getText().toString());
			
			mEdit.setText(mContent);

		
		mEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private int lastSelectionEnd;

			// 输入框内文字发生变化之后的调用
			@Override
			public void afterTextChanged(Editable s) {
				// The length may be fractional, so the remaining count below is floored; it goes
				// negative when the text is over the limit.
				float length = TextUtils.getExactTextLength(s.toString());
				
				if (length == mMostTextCount) {
					selectionStart = s.toString().length();
				}
				if (length < mMostTextCount) {
					lastSelectionEnd = s.toString().length();
				}
				
				int textNum = mMostTextCount - (int) Math.floor(length);
				mTextNum.setText("" + textNum);
				selectionEnd = s.toString().length();

				// mContent always mirrors the edit box, and onClickRight sends mContent.
				mContent = mEdit.getText().toString();
			}

			/**
			 * 输入框内文字发生变化之前调用
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/**
			 * 输入框内文字发生变化时调用
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

		});

		mGalleryAdapter = new GalleryAdapter(this, this, mActivityID);


		// Runs after type is read because the title text depends on it.
		initTitleBar();
		
		// 改变分享图片
		mLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After moving to a page, each of its two slots is either fetched (if still "") or
				// redrawn from the stored URL.
				int mPosition = mViewFlipper.getDisplayedChild();
				if (mPosition > 0) {
					mViewFlipper.showPrevious();
					mCurrentViewIndex = mViewFlipper.getDisplayedChild();
					// Page k shows slots 2k and 2k+1, so page 1 covers slots 2 and 3.
					int left = mCurrentViewIndex * 2;
					int right = mCurrentViewIndex * 2 + 1;
					if(mPictureUrls.get(left).equals("")){
						requestSnapShotFromNetwork(mTimeOffset[left], left);
					}else{
						updateViewFlipper();
					}
					if(mPictureUrls.get(right).equals("")){
						requestSnapShotFromNetwork(mTimeOffset[right], right);
					}else{
						updateViewFlipper();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.no_last_page, Toast.LENGTH_SHORT).show();;
				}

			}
		});
		// 下一个图片
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int mPosition = mViewFlipper.getDisplayedChild();
				// The last page is childCount minus one; there are mPicLength / 2 pages once
				// initViewFlipper has run.
				if (mPosition < mViewFlipper.getChildCount() - 1) {

					mViewFlipper.showNext();
					mCurrentViewIndex = mViewFlipper.getDisplayedChild();
					int left = mCurrentViewIndex * 2;
					int right = mCurrentViewIndex * 2 + 1;

					if(mPictureUrls.get(left).equals("")){
						requestSnapShotFromNetwork(mTimeOffset[left], left);
					}else{
						updateViewFlipper();
					}
					if(mPictureUrls.get(right).equals("")){
						requestSnapShotFromNetwork(mTimeOffset[right], right);
					}else{
						updateViewFlipper();
					}

				} else {
					Toast.makeText(getApplicationContext(), R.string.no_next_page, Toast.LENGTH_SHORT).show();;
				}

			}
		});

	}

	private void sendKandian(String content, String sid, String picpath) {
		mTask = new RequestTask(ATask.REQ_TYPE_POST_SEND_WEIBO,
				CommentAndWeiboActivity.this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD,
				"post");
		// 查询环境请求并解析
		StatusDataParser parser = new StatusDataParser();
		mTask.setParse(parser);
		// 请求地址
		mTask.setUrl("https://api.weibo.cn/2/kandian/sendWeibo");

		// The short link is appended here, which is why its length was taken out of
		// mMostTextCount.
		content += mShortLink;
		String uid = mLoginUser.getUid();

		// The request signature is derived from the logged-in uid and an app secret and sent along
		// with the user's gsid.
		String mSignature = Util.generateSfromUid(mLoginUser.getUid(),
				"APP_SECRET_PLACEHOLDER");
		String gsid = mLoginUser.getGsid();
		mTask.addParameter(
				RequestTask.PARAM_POST_ENTITY,
				Util.generatePostEntity(uid, sid, content, null, picpath, null, null,
						null, null, null, null, null,
						ATask.REQ_TYPE_POST_SEND_WEIBO, mSignature, gsid));

		mTaskController.pushTask(mTask);
	}

	private void sendKandianComment(String content, String sid) {

		mTask = new RequestTask(ATask.REQ_TYPE_POST_SEND_DISCUSS,
				CommentAndWeiboActivity.this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD,
				"post");
		// 查询环境请求并解析
		CommentDataParser parser = new CommentDataParser();
		mTask.setParse(parser);
		// 请求地址
		mTask.setUrl("https://api.weibo.cn/2/kandian/discussProxyComment");
		
		// Reads the stored user again rather than mLoginUser, but the session gsid still comes
		// from mLoginUser.
		String uid = Util.getUser(this).getUid();
		String weiboId = sid;
		String mSignature = Util.generateSfromUid(uid,
				"APP_SECRET_PLACEHOLDER");

		String gsid = mLoginUser.getGsid();
		mTask.addParameter(
				RequestTask.PARAM_POST_ENTITY,
				Util.generatePostEntity(uid, weiboId, content, null, null, null,
						null, null, null, null, null, null,
						ATask.REQ_TYPE_POST_SEND_DISCUSS, mSignature, gsid));

		mTaskController.pushTask(mTask);
	}
	/**
	 * Repeats the offset calculation from init; it requires mCurrentTime and mTransData to be set.
	 */
	private void generateTimeOffset(){
		if(mTransData.getStartTime() != null && !mTransData.getStartTime().equals("")){
			//开始时间与抓取图片的时间差
			long startTime = Long.valueOf(mCurrentTime) - Long.valueOf(mTransData.getStartTime());
			for (int i = 1; i < mTimeOffset.length; i++) {
				mTimeOffset[i] = i * (startTime / mTimeOffset.length);
			}
		}
	}
	
	/**
	 * Computes each offset and immediately requests every snapshot slot from 1 up, instead of
	 * fetching them page by page.
	 */
	private void requestAllSnapShotFromNetwork(){
		if(mTransData.getStartTime() != null && !mTransData.getStartTime().equals("")){
			//开始时间与抓取图片的时间差
			long startTime = Long.valueOf(mCurrentTime) - Long.valueOf(mTransData.getStartTime());
			for (int i = 1; i < mTimeOffset.length; i++) {
				mTimeOffset[i] = i * (startTime / mTimeOffset.length);
				requestSnapShotFromNetwork(mTimeOffset[i],i);
			}
		}
	}

	/**
	 * Requires mTransData, mEpgFile and mLoginUser to be set, which init ensures only on the live
	 * path.
	 */
	private void requestSnapShotFromNetwork(long timeOffset, int position) {

		String startTime = mTransData.getStartTime();
		String endTime = mTransData.getEndtTime();
		String media_type = mEpgFile.getEpg_media_type(); // 为空时默认为6
		// An empty media type is replaced with the default "6".
		if(media_type.equals("")){
			media_type = "6";
		}
		String epg_id = mTransData.getEpgId();
		String control = "no"; // 实时直播 固定为no

		mTask = new RequestTask(ATask.REQ_TYPE_POST_SNAPSHOT, this, this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD,
				"post");
		// The slot index travels with the task so onTaskFinished knows which mPictureUrls entry
		// the returned URL belongs to.
		mTask.addParameter(RequestTask.PARAM_ID, position);
		// 查询环境请求并解析
		InterMsgListDataParser parser = new InterMsgListDataParser();
		mTask.setParse(parser);
		// 请求地址
		mTask.setUrl("https://api.weibo.cn/2/kandian/snapshot_sinalive");

		String mSignature = Util.generateSfromUid(mLoginUser.getUid(),
				"APP_SECRET_PLACEHOLDER");
		String gsid = mLoginUser.getGsid();
		String anchor = "-1";
		// The server is asked for the frame at this offset from the programme start, sent as the
		// caption field.
		String caption = String.valueOf(timeOffset);
		
		mTask.addParameter(
				RequestTask.PARAM_POST_ENTITY,
				Util.generatePostImgeEntity(media_type, caption, epg_id, endTime,
						startTime, control, anchor, mSignature, gsid));

		// mTask is reassigned on every request; the controller keeps each pushed task, and results
		// are told apart by type and PARAM_ID.
		mTaskController.pushTask(mTask);

	}

	@Override
	public void onTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		if (mHandler != null) {
			// Posting moves all handling to the UI thread, because toasts, setResult, finish and
			// view changes below must run there.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					int type = task.getType();
					if (task instanceof RequestTask) {
						if (stateCode == HttpStatus.SC_OK) {

							switch (type) {
							case ATask.REQ_TYPE_POST_SEND_WEIBO:// 发微博
								if (result != null) {
									StatusData newData = (StatusData) result;
									// A parsed status without a user counts as a failed send;
									// either way the activity finishes with a matching result
									// code.
									if(newData.getUser() != null){
										Toast.makeText(
												getApplicationContext(),
												R.string.kandian_send_success,
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										intent.putExtra("newKandian", newData);
										setResult(RESULT_OK, intent);
									}else{
										Toast.makeText(
												getApplicationContext(),
												R.string.kandian_send_fail,
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										setResult(RESULT_CANCELED, intent);
									}
									
								} else {

									Toast.makeText(getApplicationContext(),
											R.string.kandian_send_fail,
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									setResult(RESULT_CANCELED, intent);
								}
								// Finishing here also ends the button lock set in onClickRight,
								// since the screen closes after every send response.
								finish();
								break;
							case ATask.REQ_TYPE_POST_SEND_DISCUSS:// 评论
								 if(result != null ){
									 Toast.makeText(
												getApplicationContext(),
												R.string.pinglun_send_success,
												Toast.LENGTH_SHORT).show();
								 
									 Intent intent = new Intent();
									 setResult(RESULT_OK, intent);
								 }else{
									 Toast.makeText(
												getApplicationContext(),
												R.string.pinglun_send_fail,
												Toast.LENGTH_SHORT).show();
									 
									 Intent intent = new Intent();
									 setResult(RESULT_CANCELED, intent);
								 }
								 finish();
								break;
							case ATask.REQ_TYPE_POST_SNAPSHOT:
								int position =(Integer) ((RequestTask)task).getParam(RequestTask.PARAM_ID);
								// A null URL is stored as "", so that slot is requested again the
								// next time its page is shown.
								String imageUrl = (String)result;
								if(imageUrl == null ){
									imageUrl = "";
								}
								mPictureUrls.remove(position);
								mPictureUrls.add(position, imageUrl);
								// Slot 1 is the first snapshot requested in init, so its arrival
								// builds all pages; later slots only refresh the current page.
								if(position == 1){
									initViewFlipper();
								}else{
									updateViewFlipper();
								}
								break;

							}

						} else {

							switch (type) {
							case ATask.REQ_TYPE_POST_SNAPSHOT:
								// A failed snapshot still builds the flipper so the programme
								// image in slot 0 stays selectable.
								mPicLoadingView.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),
										R.string.network_error_get_pic_fail,
										Toast.LENGTH_SHORT).show();
								initViewFlipper();
								break;
								
							default:
								Toast.makeText(
										getApplicationContext(), R.string.network_error_send_fail,
										Toast.LENGTH_SHORT).show();
								// Any failed send closes the screen with RESULT_CANCELED.
								Intent intent = new Intent();
									setResult(RESULT_CANCELED, intent);
									finish();
							}

						}
					} else if(task instanceof GetImageTask){
						// Image tasks report here when their bitmap is ready, so the current page
						// is redrawn, this time finding the image through getBitmap.
						updateViewFlipper();
						mPicLoadingView.setVisibility(View.GONE);
					}
				}
			});
		}

	}

	@Override
	protected void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.ct_comment_weibo_title);
		Button leftBtn = new Button(this);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setTextSize(14);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setBackgroundResource(R.drawable.backbutton_bg);
		setTitleLeft(leftBtn);
		
		mRightBtn = new Button(this);
		mRightBtn.setText(getString(R.string.send_button_text));
		mRightBtn.setTextSize(14);
		mRightBtn.setPadding(5, 5, 5, 5);
		mRightBtn.setTextColor(Color.WHITE);
		mRightBtn.setBackgroundResource(R.drawable.rightbutton_bg);
		setTitleRight(mRightBtn);

		TextView title = new TextView(this);
		// Types other than 1 and 2 leave the title empty.
		if(type == 1){
			title.setText(getString(R.string.send_pinglun));
		}
		if(type == 2){
			title.setText(getString(R.string.send_kandian));
		}
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		setTitleMiddle(title);

		mTitleBar.setBarClickListener(this);

	}

	@Override
	public void onClickRight() {
		// 发微博,点击事件

		if (type == 1) {
			// 发送评论
			if (mContent != null && !mContent.equals("")) {
				// 判断微博长度是否超过上限
				if(TextUtils.getExactTextLength(mContent) > mMostTextCount){
					Toast.makeText(this, R.string.send_content_outflow, Toast.LENGTH_SHORT).show();
					return;
				}
				sendKandianComment(mContent, sid);
				// Disabling the button blocks a second send while the request is pending; the
				// response always finishes the activity.
				mRightBtn.setEnabled(false);
			} else {
				Toast.makeText(this, R.string.send_cotent_no_null, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (type == 2) {
			// 发微博

			if (mContent != null && !mContent.equals("")) {
				if(TextUtils.getExactTextLength(mContent) > mMostTextCount){
					Toast.makeText(this, R.string.send_content_outflow, Toast.LENGTH_SHORT).show();
					return;
				}
					sendKandian(mContent, sid, picpath);
					mRightBtn.setEnabled(false);
			}else{
				// A live post with no text can still be sent if a picture is chosen, using a
				// default text; without a picture the tap does nothing.
				if(mTimeType.equals("current")){
					if(picpath != null && !picpath.equals("")){
						mContent = getString(R.string.send_picture);
						sendKandian(mContent, sid, picpath);
						mRightBtn.setEnabled(false);
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.send_cotent_no_null, Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
		}

	}
	
	/**
	 * Fills the current page's existing child view in place, so its click handlers are bound to
	 * the new URLs.
	 */
	private void updateViewFlipper(){
		View view = mViewFlipper.getChildAt(mCurrentViewIndex);
		int left = mCurrentViewIndex * 2;
		int right = mCurrentViewIndex * 2 + 1;
		generateWeiboView(mPictureUrls.get(left),
				mPictureUrls.get(right),view);

		// When the large preview has no intrinsic height, the programme image (slot 0) is loaded
		// into it and made the attachment.
		if (mSelectedImage.getDrawable().getIntrinsicHeight() < 0
				|| mSelectedImage.getDrawable().getIntrinsicHeight() < 0) {
			Bitmap bitmap = getBitmap(mPictureUrls.get(0), mSelectedImage, 170, 170);
			if(bitmap != null){
				mSelectedImage.setImageBitmap(bitmap);
				mSelectedImage.setScaleType(ImageView.ScaleType.FIT_XY);
				picpath = mPictureUrls.get(0);
			}else{
				mSelectedImage.setImageBitmap(null);
			}

		}
	}

	private void initViewFlipper() {
		// Rebuilds from scratch: page 0 gets slots 0 and 1, and the remaining pages start blank
		// until the user pages to them.
		mViewFlipper.removeAllViews();// 移除所有
		View view = generateWeiboView(mPictureUrls.get(0),
				mPictureUrls.get(1), null);

		mViewFlipper.addView(view, 0);

		for(int i = 1; i < mTimeOffset.length / 2; i ++){
			View page = generateWeiboView(null, null, null);
			mViewFlipper.addView(page, i);
		}
		
		mCurrentViewIndex = mViewFlipper.getDisplayedChild();

		// The programme image is preselected as the attachment whenever its bitmap is already
		// available.
		Bitmap bitmap = getBitmap(mPictureUrls.get(0), mSelectedImage, 170, 170);
		if(bitmap != null){
			mSelectedImage.setImageBitmap(bitmap);
			mSelectedImage.setScaleType(ImageView.ScaleType.FIT_XY);
			picpath = mPictureUrls.get(0);
		}else{
			mSelectedImage.setImageBitmap(null);
		}

	}

	// 生成或填充一页包含两张截图的视图
	private View generateWeiboView(String leftImage, String rightImage,View view) {

		// 创建每个图片张
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// A passed-in view is reused so updateViewFlipper can refresh a page without adding
		// children.
		if(view == null){
			view = mInflater.inflate(R.layout.vw_weibo_image_item, null);
		}

		final ImageView imageOne = (ImageView) view
				.findViewById(R.id.weibo_image_1);
		// The placeholder background stays visible behind each thumbnail until its bitmap arrives.
		imageOne.setBackgroundResource(R.drawable.screenshot_m);
		final ImageView imageTwo = (ImageView) view
				.findViewById(R.id.weibo_image_2);
		imageTwo.setBackgroundResource(R.drawable.screenshot_m);
			if (leftImage != null && !leftImage.equals("") ) {
				
				// getBitmap may return null while the image is still loading; the image view is
				// cleared until the GetImageTask result triggers a redraw.
				Bitmap bitmap = getBitmap(leftImage, imageOne, 170, 170);
				if (bitmap != null) {
					imageOne.setImageBitmap(bitmap);
				} else {
					imageOne.setImageBitmap(null);
				}
			}else {
				imageOne.setImageBitmap(null);
			}
			imageOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping copies the shown thumbnail into the large preview and makes its URL
					// the attachment; a blank thumbnail is ignored.
					Drawable selected = imageOne.getDrawable();
					if(selected != null){
						mBitmap = Util.drawableToBitmap(selected);

						if (mBitmap != null) {
							mSelectedImage.setImageBitmap(mBitmap);
							picpath = leftImage;
						}
					}
				}
			});

			if (rightImage != null && !rightImage.equals("")) {
				Bitmap bitmap = getBitmap(rightImage, imageTwo, 170, 170);
				if (bitmap != null) {
					imageTwo.setImageBitmap(bitmap);
				} else {
					imageTwo.setImageBitmap(null);
				}
			}else {
				imageTwo.setImageBitmap(null);
			}
			imageTwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable selected = imageTwo.getDrawable();
					if(selected != null){
						mBitmap = Util.drawableToBitmap(selected);
						if (mBitmap != null) {
							mSelectedImage.setImageBitmap(mBitmap);
							picpath = rightImage;
						}
					}					
				}
			});



		return view;
	}

	/**
	 * Asks the controller for the bitmap at the given size; this activity is the task's listener,
	 * so completion reaches onTaskFinished.
	 */
	private Bitmap getBitmap(String url, ImageView imageView, int width,
			int height) {

		GetImageTask task = new GetImageTask(mActivityID, url,
				CommentAndWeiboActivity.this);
		task.setListener(this);
		task.setWidth(width);
		task.setHeight(height);
		return mTaskController.getBitmapResource(task);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		int mPosition = mViewFlipper.getDisplayedChild();

		// A horizontal movement of more than 10 pixels to the left pages forward; any other fling
		// pages back. Unlike the arrow buttons, this fetches no snapshots.
		if (e1.getX() > e2.getX() + 10) {
			if (mPosition < mViewFlipper.getChildCount() - 1) {
				// 向左滑动
				mViewFlipper.showNext();
			}
		} else if (e1.getX() < e2.getX() + 10) {
			if (mPosition > 0) {
				mViewFlipper.showPrevious();
			}
		}

		return true;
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
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
