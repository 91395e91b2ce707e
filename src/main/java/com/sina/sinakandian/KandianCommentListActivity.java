/*
 * Shows one post and its comments, loading the comments a page of 20 at a time through the shared
 * TaskController. onCreate looks up the views, and init reads the post from the intent, fills the
 * header, asks for the images and requests page 1. Image and comment tasks report back through
 * onTaskFinished, which posts its work to mHandler. A finished image makes showImages run again so
 * the header can pick up the bitmap. A comment page goes to showComments, which replaces the list
 * for page 1 and appends later pages. The load-more footer stays only while fewer comments are
 * held than the server's total.
 */
package com.sina.sinakandian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.CommentListData;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.data.RecentLookData;
import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.parser.CommentListDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.KandianCommentListAdapter;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;

/**
 * 一条看点及其评论列表. type 1: 来自最近在看("recentLook"), type 2: 来自节目页("status").
 */
public class KandianCommentListActivity extends CustomTitleActivity implements ITaskListener {
	private static final String TAG = "KandianCommentListActivity";

	/**
	 * Page size: it is sent as count in every request and is also used to turn the adapter's item
	 * count into the next page number.
	 */
	private final int mItemCount = 20;
	private StatusData mStatus;
	private ListView mCommentList;
	private KandianCommentListAdapter mAdapter;
	private CommentListData mCommentListData;
	private View mLoadingView;
	private TextView mCommentNumText;
	private ImageView mAvatarImage;
	private ImageView mContentImage;
	private View mLoadMoreView;
	private Button mLoadMoreBtn;
	private Handler mHandler;
	private TaskController mTaskController;
	private LogInUser mLoginUser;
	/**
	 * Identifies this screen's tasks to the controller and the adapter; it comes from hashCode, so
	 * each instance of the screen gets its own value.
	 */
	private String mActivityID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kandiancomment_list);
		// findView must run before init, because init uses every view it looks up.
		findView();
		init();
	}

	private void findView() {
		mCommentList = (ListView) findViewById(R.id.kandian_comment_list);
		mLoadingView = findViewById(R.id.comment_loading);
		mCommentNumText = (TextView) findViewById(R.id.kandian_comments_numText);
		mAvatarImage = (ImageView) findViewById(R.id.kandian_item_bmp);
		mContentImage = (ImageView) findViewById(R.id.kandian_content_item_bmp);
		// The footer is inflated once and then added or removed by showComments; its button is
		// looked up in the footer, not in the activity layout.
		mLoadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		mLoadMoreBtn = (Button) mLoadMoreView.findViewById(R.id.load_more_btn);
	}

	private void init() {
		mHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		mActivityID = String.valueOf(hashCode());
		mLoginUser = Util.getUser(this);
		// type defaults to 2, so an intent without "type" reads the "status" extra; type 1 expects
		// a RecentLookData under "recentLook" and shows its post.
		if (getIntent().getIntExtra("type", 2) == 1) {
			mStatus = ((RecentLookData) getIntent().getSerializableExtra("recentLook")).getStatus();
		} else {
			mStatus = (StatusData) getIntent().getSerializableExtra("status");
		}
		initTitleBar();

		((TextView) findViewById(R.id.kandian_item_titleText)).setText(mStatus.getUser().getScreen_name());
		((TextView) findViewById(R.id.kandian_item_Text)).setText(mStatus.getText());
		((TextView) findViewById(R.id.kandian_item_timeText)).setText(
				Util.parserDateFromDate(mStatus.getCreated_at()));
		// The count carried by the post is shown until the first page's total_number replaces it.
		setCommentNum(mStatus.getCommentsCount());
		showImages();

		mAdapter = new KandianCommentListAdapter(this, this, mActivityID);
		mCommentList.setAdapter(mAdapter);
		mLoadMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadMoreBtn.setText(getString(R.string.load_more_touch));
				// The next page comes from the number of items held, for example 40 comments gives
				// 40 / 20 + 1 = 3.
				requestCommentListFromNetwork(mAdapter.getCount() / mItemCount + 1);
			}
		});
		findViewById(R.id.kandian_comment_sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentAndWeiboActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("sid", String.valueOf(mStatus.getId()));
				// Request code 100 is matched again in onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
		requestCommentListFromNetwork(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// After a comment is sent, page 1 is loaded again, which replaces the list and refreshes
		// the total.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			requestCommentListFromNetwork(1);
		}
	}

	private void setCommentNum(int num) {
		mCommentNumText.setText(getString(R.string.pinglun_text) + "[" + num + "]");
	}

	/**
	 * 显示头像和看点图片, 图片未加载时由onTaskFinished再次调用
	 */
	private void showImages() {
		// getBitmap returns null while the image is not ready; the avatar is then cleared and set
		// again after the image task finishes.
		Bitmap b = getBitmap(mStatus.getUser().getAvatarLarge());
		mAvatarImage.setImageBitmap(b == null ? null : Util.getRoundedCornerBitmap(b, 7));
		String pic = mStatus.getThumbnail_pic();
		// With a null or empty thumbnail the content image keeps the visibility it has in the
		// layout.
		if (pic != null && !pic.equals("")) {
			mContentImage.setVisibility(View.VISIBLE);
			mContentImage.setImageBitmap(getBitmap(pic));
		}
	}

	private Bitmap getBitmap(String url) {
		// Every call builds a new task with this activity as its listener, so a cache miss ends in
		// onTaskFinished calling showImages again.
		GetImageTask task = new GetImageTask(mActivityID, url, this);
		task.setListener(this);
		task.setType(GetImageTask.TYPE_SMALL_PIC);
		return mTaskController.getBitmapResource(task);
	}

	private void requestCommentListFromNetwork(int page) {
		// Only page 1 shows the full loading view; later pages show only the changed text of the
		// load-more button.
		if (page == 1) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		RequestTask task = new RequestTask(ATask.REQ_TYPE_GET_DISCUSS, this, this);
		task.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		// The page is stored as a task parameter so onTaskFinished can read it back and choose
		// between replacing and appending.
		task.addParameter(RequestTask.PARAM_PAGE, page);
		task.setParse(new CommentListDataParser());
		// The value s is derived from the user's uid and the app key; together with the gsid it
		// forms the tail of the query string.
		String s = Util.generateSfromUid(mLoginUser.getUid(), "YOUR_APP_KEY");
		try {
			task.setUrl("https://api.weibo.cn/2/kandian/getCommentList?id=" + mStatus.getId() + "&page=" + page
					+ "&count=" + mItemCount + "&" + Util.generateCommentURLAfter(s, mLoginUser.getGsid()));
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the stack trace is printed and the task is still pushed.
			e.printStackTrace();
		}
		mTaskController.pushTask(task);
	}

	@Override
	public void onTaskFinished(final int stateCode, final ATask task, final Object result) {
		// The work is posted to the Handler created in init, so views are changed on that thread
		// whichever thread calls back.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (task instanceof GetImageTask) {
					// A finished image only triggers a redraw: the header images are fetched again
					// through showImages, and the list rows are redrawn through
					// notifyDataSetChanged.
					if (stateCode == HttpStatus.SC_OK && result != null) {
						showImages();
						mAdapter.notifyDataSetChanged();
					}
				} else if (task instanceof RequestTask) {
					// The loading view is hidden on success and on failure alike.
					mLoadingView.setVisibility(View.GONE);
					if (stateCode == HttpStatus.SC_OK && result != null) {
						// The page comes back as an Integer because it was boxed when it was
						// stored as a parameter.
						showComments((CommentListData) result,
								(Integer) ((RequestTask) task).getParam(RequestTask.PARAM_PAGE));
					} else {
						Toast.makeText(getApplicationContext(), R.string.network_error_get_pinlun_list_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void showComments(CommentListData data, int page) {
		// If a later page arrives before any list is held, it becomes the base list.
		if (page == 1 || mCommentListData == null) {
			mCommentListData = data;
			mAdapter.setList(mCommentListData);
		} else {
			mAdapter.addItem(data);
		}
		setCommentNum(data.getTotal_number());
		// The footer is always removed first, so it is never added twice.
		mCommentList.removeFooterView(mLoadMoreView);
		// Example: with a total of 45, the footer stays after 20 and after 40 comments, and is
		// left off once 45 are held.
		if (mAdapter.getCount() < data.getTotal_number()) {
			mLoadMoreBtn.setText(getString(R.string.load_more));
			mCommentList.addFooterView(mLoadMoreView);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initTitleBar() {
		// Sets the inherited mTitleBar, puts a white back button on the left, adds the middle view
		// and sends bar clicks to this activity.
		mTitleBar = (TitleBar) findViewById(R.id.ct_kandian_comoment_title);
		Button leftBtn = new Button(this);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setTextSize(14);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setBackgroundResource(R.drawable.backbutton_bg);
		setTitleLeft(leftBtn);
		addMiddleView();
		mTitleBar.setBarClickListener(this);
	}
}
