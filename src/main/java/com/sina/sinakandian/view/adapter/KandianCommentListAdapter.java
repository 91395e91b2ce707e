/*
 * Lists comments from a CommentListData in rows built from vw_kandian_list_item, showing the
 * author's screen name and rounded avatar, the comment text and its creation time. getView reuses
 * a tagged row or inflates one, and updateView binds the data through a ViewHolder kept in the
 * row's tag. The avatar is fetched at 80 by 80 through a GetImageTask of type TYPE_SMALL_PIC sent
 * to the shared TaskController, then rounded by Util before display. addItem appends later pages
 * onto the list already set with setList, and the caller must call notifyDataSetChanged after
 * either.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.sina.sinakandian.data.CommentData;
import com.sina.sinakandian.data.CommentListData;
import com.sina.sinakandian.util.Util;

public class KandianCommentListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * The wrapper is stored by reference, and addItem writes into its inner list.
	 */
	private CommentListData mData;
	private LayoutInflater mInflater;
	private TaskController mTaskController;
	private ITaskListener mTaskListener;
	private String mActivityID;
	
	/**
	 * 构造
	 * @param aContext
	 * @param aTaskListener
	 * @param aActivityID
	 */
	public KandianCommentListAdapter(Context aContext,ITaskListener aTaskListener,String aActivityID)
	{
		mContext = aContext;
		mTaskListener = aTaskListener;
		mActivityID = aActivityID;
		mTaskController = TaskController.getInstance(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(CommentListData aData)
	{
		mData = aData;
	}
	
	@Override
	public int getCount() {
		return mData == null || mData.getList() == null ? 0 : mData.getList().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the wrapper is unset; otherwise it indexes the inner list
		// directly.
		return mData == null ? null :  mData.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(mData != null && position >= 0 && position < mData.getList().size())
		{
			// Only views with a tag are reused; updateView sets that tag to the ViewHolder.
			if(convertView!=null && convertView.getTag()!=null)
				v = convertView;
			else{
				v = mInflater.inflate(R.layout.vw_kandian_list_item, null);
			}
			updateView((CommentData) getItem(position),v,position);
		}
		// Null for an unset wrapper or an out-of-range position.
		return v;
	}
	
	/**
	 * 增加新读取出的数据，在后面
	 * @param aData
	 */
	public void addItem(CommentListData aData)
	{
		// A null argument or a null inner list adds nothing; new items keep their order after the
		// existing ones.
		if(aData!=null && aData.getList()!=null)
		{
			for(int i = 0;i<aData.getList().size();i++)
			{
				mData.getList().add(aData.getList().get(i));
			}
		}
	}
	
	class ViewHolder {
		ImageView hasPicture; //是否有图片
		ImageView avator;
		TextView screenName;
		TextView text;
		TextView time;
		TextView source;
		TextView commentNum;
		ImageButton commentIcon;
		ImageButton clock;
	}
	
	private void initViewHolder(ViewHolder holder,View v)
	{
		holder.hasPicture = (ImageView) v.findViewById(R.id.iv_kandian_list_item_has_image);
		holder.avator = (ImageView) v.findViewById(R.id.iv_kandian_list_item_bmp);
		holder.screenName = (TextView) v.findViewById(R.id.iv_kandian_list_item_titleText);
		holder.text = (TextView) v.findViewById(R.id.iv_kandian_list_item_desText);
		holder.time = (TextView) v.findViewById(R.id.iv_kandian_list_item_timeText);
		holder.commentNum = (TextView) v.findViewById(R.id.iv_kandian_list_item_commentNumText);
		holder.source = (TextView) v.findViewById(R.id.iv_kandian_list_item_sourceText);
		holder.commentIcon = (ImageButton) v.findViewById(R.id.iv_kandian_list_item_commentIcon);
		holder.clock = (ImageButton) v.findViewById(R.id.iv_kandian_list_item_clock);
	}
	
	private void updateView(CommentData aData,View v,final int position)
	{
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder == null){
			holder = new ViewHolder();
			initViewHolder(holder,v);
		}
		v.setTag(holder);
		// The screen name comes from the comment's user object; a null name shows as an empty
		// string.
		String screenName = aData.getUser().getScreen_name();
		if(screenName == null)
			screenName = "";
		if(holder.screenName!=null)
		{
			holder.screenName.setText(screenName);
		}
	
		if(holder.avator!=null)
		{
			holder.avator.setVisibility(View.VISIBLE);
			displayImageView(aData, position,holder);
		}
		
		if(holder.text!=null)
		{
			String text = aData.getText();
			// A null text clears the row, so a recycled row shows no earlier text.
			if(text!=null)
				holder.text.setText(text);
			else
				holder.text.setText("");
		}
		
		if(holder.clock!=null)
		{
			holder.clock.setVisibility(View.VISIBLE);
			// Focusable buttons inside a list row take focus from the row, so both buttons are
			// made unfocusable to keep row clicks working.
			holder.clock.setFocusable(false);
			holder.clock.setFocusableInTouchMode(false);
		}
		//时间
		if(holder.source != null){
			// The source field holds the creation time, which Util formats from created_at; when
			// Util returns null, the text is left unchanged.
			String time = Util.parserDateFromDate(aData.getCreated_at());

			if(time!=null){
				holder.source.setText(time);
			}
		}
		
		if(holder.commentIcon != null){
			// The comment icon is hidden on every bind.
			holder.commentIcon.setVisibility(View.GONE);
   			holder.commentIcon.setFocusable(false);
   			holder.commentIcon.setFocusableInTouchMode(false);
		}
	}

	
	private void displayImageView(final CommentData item,final int position,final ViewHolder holder) {
		final Bitmap b = getBitmap(item.getUser().getAvatarLarge(),
				holder.avator, 80, 80);


		if (b != null) {
			// The avatar shows the rounded copy made by Util, not the fetched bitmap.
			Bitmap bitmap = Util.getRoundedCornerBitmap(b,7);
			holder.avator.setImageBitmap(bitmap);
		} else {
			// A null bitmap clears the avatar so a reused row does not show another user's
			// picture.
			holder.avator.setImageBitmap(null);
		}
	}
	
	/**
	 * Builds a new task on each call; the ImageView argument is not used, and the returned bitmap
	 * may be null.
	 */
	private Bitmap getBitmap(String url, ImageView imageView, int width, int height) {
		GetImageTask task = new GetImageTask(mActivityID, url, mContext);
		task.setListener(mTaskListener);
		// TYPE_SMALL_PIC matches GridViewAdapter; the play-list adapters leave the type at its default.
		task.setType(GetImageTask.TYPE_SMALL_PIC);
		task.setWidth(width);
		task.setHeight(height);
		return mTaskController.getBitmapResource(task);
	}

}
