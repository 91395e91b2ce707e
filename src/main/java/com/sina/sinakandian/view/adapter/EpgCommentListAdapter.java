/*
 * Adapts a list of InterMsgData program comments to rows of vw_kandian_list_item. getView inflates
 * or reuses a row and hands it to updateView, which caches a ViewHolder on the row's tag.
 * updateView fills in the author's screen name, a picture marker, the avatar, the text, a comment
 * count with a coloured number and the formatted creation time. Avatars are fetched through the
 * shared TaskController with a GetImageTask carrying this adapter's activity ID and listener, then
 * rounded before display. setList must be called before any rows appear.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinakandian.R;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.InterMsgData;
import com.sina.sinakandian.util.Util;

import java.util.List;

/**
 * 
 * 
 * @ClassName: EpgCommentListAdapter
 * @Description: 节目评论列表适配器
 * 
 */
public class EpgCommentListAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Obtained once, in the constructor, from the context's layout inflater service.
     */
    private LayoutInflater mInflater;

    /**
     * 异步任务
     */
    private ITaskListener mTaskListener;

    /**
     * 数据列表
     */
    private List<InterMsgData> mData;

    /**
     * 所属的Activity的ID
     */
    private String mActivityID;

    /**
     * 任务控制器
     */
    private TaskController mTaskController;

    /**
     * 
     * @param aContext
     *            上下文
     * @param aTaskListener
     *            异步任务
     * @param aActivityID
     *            所属的Activity的ID
     */
    public EpgCommentListAdapter(Context aContext,
	                         ITaskListener aTaskListener, String aActivityID) {
	super();
	mContext = aContext;
	mTaskListener = aTaskListener;
	mActivityID = aActivityID;
	mTaskController = TaskController.getInstance(mContext);
	mInflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 
     * 
     * @ClassName: ViewHolder
     * @Description: 列表的每一项的数据包含
     * 
     */
    class ViewHolder {

	/**
	 * 节目评论内容
	 */
	TextView text;

	/**
	 * 节目图片标志
	 */
	ImageView hasPicture;

	/**
	 * 用户头像
	 */
	ImageView avator;

	/**
	 * 用户昵称
	 */
	TextView screenName;

	/**
	 * 评论数目
	 */
	TextView commentNum;

	/**
	 * 节目评论时间
	 */
	TextView time;

	/**
	 * 列表中每一项的时钟图标
	 */
	ImageButton clock;

	/**
	 * 显示发布时间的文本
	 */
	TextView source;
    }

    /**
     * @param aData
     *            @Title: setList
     * @Description: 设置数据列表
     * @return void
     */
    public void setList(List<InterMsgData> aData) {
	// The list is used as given; notifyDataSetChanged is not called here, so the owner must
	// refresh the list view after replacing it.
	mData = aData;
    }

    @Override
    public int getCount() {
	// Zero until setList supplies a non-null list.
	return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
	return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	View view = null;
	// Positions outside the list, or no list at all, yield null.
	if (mData != null && position >= 0 && position < mData.size()) {
	    // Only tagged views are reused, since an untagged view has no holder cached by this
	    // adapter.
	    if (convertView == null || convertView.getTag() == null) {
		convertView = mInflater.inflate(R.layout.vw_kandian_list_item,
		                null);
	    }

	    updateView((InterMsgData) getItem(position), convertView, position);
	    view = convertView;
	}

	return view;
    }

    private void initViewHolder(ViewHolder holder, View convertView) {
	holder.hasPicture = (ImageView) convertView
	                .findViewById(R.id.iv_kandian_list_item_has_image);
	holder.avator = (ImageView) convertView
	                .findViewById(R.id.iv_kandian_list_item_bmp);
	holder.screenName = (TextView) convertView
	                .findViewById(R.id.iv_kandian_list_item_titleText);
	holder.text = (TextView) convertView
	                .findViewById(R.id.iv_kandian_list_item_desText);
	holder.time = (TextView) convertView
	                .findViewById(R.id.iv_kandian_list_item_timeText);
	holder.commentNum = (TextView) convertView
	                .findViewById(R.id.iv_kandian_list_item_commentNumText);
	holder.source = (TextView) convertView
	                .findViewById(R.id.iv_kandian_list_item_sourceText);
	holder.clock = (ImageButton) convertView
	                .findViewById(R.id.iv_kandian_list_item_clock);// 时钟按钮
    }

    /**
     * @param aData
     *            InterMsgData数据
     * @param convertView
     *            视图对象
     * @return void
     */
    private void updateView(InterMsgData aData, View convertView, int position) {

	// The first use of a row creates and caches the holder; later binds reuse the children it
	// looked up.
	ViewHolder holder = (ViewHolder) convertView.getTag();
	if (holder == null) {
	    holder = new ViewHolder();
	    initViewHolder(holder, convertView);
	}
	convertView.setTag(holder);

	// 用户昵称显示
	if (aData != null && aData.getStatus() != null
	                && aData.getStatus().getUser() != null) {
	    // The name is set only when both status and user are present. Otherwise the row keeps
	    // whatever name it showed before.
	    String screenName = aData.getStatus().getUser().getScreen_name();
	    if (screenName == null) {
		screenName = "";
	    }

	    if (holder.screenName != null) {
		holder.screenName.setText(screenName);
	    }
	}
	// 是否有图片显示
	if (holder.hasPicture != null && aData.getStatus() != null) {
	    // Everything from the picture marker through the time sits inside this check, so a layout
	    // without the marker view, or an entry without a status, leaves all of those fields
	    // untouched. The marker starts INVISIBLE, keeping its space, and becomes VISIBLE only for
	    // a non-empty thumbnail URL.
	    holder.hasPicture.setVisibility(View.INVISIBLE);
	    if (aData.getStatus().getThumbnail_pic() != null
		            && !aData.getStatus().getThumbnail_pic().equals("")) {
		holder.hasPicture.setImageResource(R.drawable.pic);
		holder.hasPicture.setVisibility(View.VISIBLE);
	    }

	    // 用户头像显示
	    if (holder.avator != null) {
		holder.avator.setVisibility(View.VISIBLE);
		displayImageView(aData, position, holder);
	    }

	    // 微博内容显示
	    if (holder.text != null) {
	    	// A null text clears the view, so a recycled row shows no earlier text.
	    	String text = aData.getStatus().getText();
			if(text!=null){
				holder.text.setText(text);
			}else{
				holder.text.setText("");
			}
	    }

	    // 评论数目显示
	    if (holder.commentNum != null) {
		// Builds label + "[" + count + "]" and colours only the digits. With a two-character label
		// and 12 comments the string is "xx[12]": '[' sits at 2 and ']' at 5, so the span 3..5
		// covers "12". indexOf takes the first bracket, so the label itself must not contain '['.
		int comNum = aData.getStatus().getCommentsCount();
		
		holder.commentNum.setVisibility(View.VISIBLE);
		String s = mContext.getString(R.string.pinglun_text) +"["+comNum+"]";
		SpannableString ss = new SpannableString(s);
		int start = s.indexOf("[");
		int end = s.indexOf("]");
		int color = 0xFF55BAF3;
		ss.setSpan(new ForegroundColorSpan(color), start + 1, (end),
		                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.commentNum.setText(ss);
	    }

	    // 是否显示时间文字,是否显示时钟
	    if (holder.clock != null) {
		// An ImageButton is focusable by default, and a focusable child keeps a list row from
		// receiving item clicks, so focus is turned off here.
		holder.clock.setVisibility(View.VISIBLE);
		holder.clock.setFocusable(false);
		holder.clock.setFocusableInTouchMode(false);
	    }

	    // 微博发布时间显示
	    if (holder.source != null) {
	    	// The formatted creation time goes into the source view. If formatting gives null, the
	    	// previous text stays.
	    	String time = Util.parserDateFromDate(aData.getStatus()
                    .getCreated_at());
            if (time != null) 
            {
        	holder.source.setText(time);
            }
	    }
	}

    }

    /**
     * 
     * @Title: displayImageView
     * @Description: 显示用户头像
     * @param item
     * @param position
     * @param holder
     * @return void
     */
    private void displayImageView(InterMsgData item, final int position,
	                          ViewHolder holder) {

        //没有用户头像信息时不显示图片
        if(item.getStatus().getUser() == null || item.getStatus().getUser().getProfile_image_url() == null || item.getStatus().getUser().getProfile_image_url().equals(""))
        {
            // A missing user or an empty avatar URL clears the image instead of requesting one.
            holder.avator.setImageBitmap(null);
        }
        else
        {
    	//显示用户头像
    	Bitmap b = getBitmap(item.getStatus().getUser().getProfile_image_url(),
                        holder.avator, 80, 80);
    	// If the controller returns no bitmap, the image is also cleared. Otherwise the bitmap
    	// goes through Util.getRoundedCornerBitmap with 7 before display.
    	if (b != null) {
    	    b = Util.getRoundedCornerBitmap(b, 7);
    	    holder.avator.setImageBitmap(b);
    	} else {
    	    holder.avator.setImageBitmap(null);
    	}
        }
    }

    /**
     * 
     * @Title: getBitmap
     * @Description: 获得bitmap
     * @param url
     * @param imageView
     * @param width
     * @param height
     * @return Bitmap
     */
    private Bitmap getBitmap(String url, ImageView imageView, int width,
	                     int height) {
	// Makes one request per call for an 80 by 80 small picture and passes the controller's return
	// value, possibly null, straight back.
	GetImageTask task = new GetImageTask(mActivityID, url, mContext);
	task.setListener(mTaskListener);
	task.setType(GetImageTask.TYPE_SMALL_PIC);
	task.setWidth(width);
	task.setHeight(height);
	return mTaskController.getBitmapResource(task);

    }

}
