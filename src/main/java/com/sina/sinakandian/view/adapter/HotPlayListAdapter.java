/*
 * Shows the programmes in a NowPlayListData as play-list rows built from vw_play_list_item, the
 * layout the favourites list also uses. getView reuses a tagged row or inflates one, and
 * updateView fills the title, programme image, channel icon, time span and channel name through a
 * ViewHolder stored in the row's tag. Images are fetched by wrapping each URL in a GetImageTask
 * with this adapter's activity ID and listener and passing it to the shared TaskController. Unlike
 * the favourites list, each row shows the unread flag, and the count field is never touched.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinakandian.R;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.NowPlayData;
import com.sina.sinakandian.data.NowPlayListData;
import com.sina.sinakandian.util.Util;

public class HotPlayListAdapter extends BaseAdapter {
	
	private static final String TAG = "HotPlayListAdapter";
	/**
	 * The wrapper, not the inner list, is stored; getCount treats a null wrapper or a null inner
	 * list as empty.
	 */
	private NowPlayListData mData;
	private LayoutInflater mInflater;
	private TaskController mTaskController;
	private Context mContext;
	private ITaskListener mTaskListener;
	private String mActivityID;
	
	/**
	 * 构造
	 * @param aContext
	 * @param aTaskListener
	 * @param aActivityID
	 */
	public HotPlayListAdapter(Context aContext,ITaskListener aTaskListener,String aActivityID){
		mContext = aContext;
		mActivityID = aActivityID;
		mTaskListener = aTaskListener;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mTaskController = TaskController.getInstance(mContext);
	}
	
	public void setList(NowPlayListData aData){
		mData = aData;
	}
	
	@Override
	public int getCount() {
		return mData == null || mData.getmNowPlayListData() == null ? 0 : mData.getmNowPlayListData().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the wrapper is unset; otherwise it indexes the inner list
		// directly.
		return mData == null ? null : mData.getmNowPlayListData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(mData != null && position >= 0 && position < mData.getmNowPlayListData().size())
		{
			// A row is reused only if it carries a tag, which updateView sets to the ViewHolder.
			if(convertView!=null && convertView.getTag()!=null)
				v = convertView;
			else{
				v = mInflater.inflate(R.layout.vw_play_list_item, null);
			}
			updateView((NowPlayData) getItem(position), v,position);
		}
		// Null is returned for an unset wrapper or an out-of-range position.
		return v;
	}

	private void initViewHolder(ViewHolder holder,View v)
	{
		holder.imgflag =  (ImageView)v.findViewById(R.id.iv_play_list_item_has_image);
		// The unread flag is shown and given its drawable once, when the holder is made, and it
		// stays on reused rows.
		holder.imgflag.setVisibility(View.VISIBLE);
		holder.imgflag.setImageResource(R.drawable.unread_flag);
		holder.img = (ImageView) v.findViewById(R.id.iv_play_list_item_bmp);
		holder.epgName = (TextView) v.findViewById(R.id.iv_play_list_item_titleText);
		holder.channelName =  (TextView)v.findViewById(R.id.iv_play_list_item_channelText);
		holder.text = (TextView) v.findViewById(R.id.iv_play_list_item_sourceText);
		holder.icon = (ImageView)v.findViewById(R.id.iv_play_list_item_channnelIcon);
		holder.numtext = (TextView)v.findViewById(R.id.iv_play_list_item_num);
	}
	
	private void updateView(NowPlayData aData,View v,final int position)
	{
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder == null){
			holder = new ViewHolder();
			initViewHolder(holder,v);
		}
		// The tag set here is what getView checks before reusing this row.
		v.setTag(holder);
		// The programme title comes from getPlay; null shows as an empty string.
		String epgName = aData.getPlay();
		if(epgName == null)
			epgName = "";
		if(holder.epgName!=null)
		{
			holder.epgName.setText(epgName);
		}
	
		if(holder.img!=null)
		{
			holder.img.setVisibility(View.VISIBLE);
			displayImageView(aData, position,holder);
		}
		
		if(holder.icon!=null)
		{
			holder.icon.setVisibility(View.VISIBLE);
			displayImageIcon(aData, position, holder);
		}
		//时间
		if(holder.text != null){
			// Start and end seconds are formatted separately by Util and joined with " - ".
			String text = Util.parserDateFromSecond(aData.getStartTime()) +" - "+ Util.parserDateFromSecond(aData.getEndTime());
			if(text!=null)
				holder.text.setText(text);
		}
		
		if(holder.channelName!=null)
		{
			String cName = aData.getTvName();
			// Clears the channel text when the name is null, so a recycled row shows no stale text.
			if(cName!=null)
			{
				holder.channelName.setText(cName);
			}
			else
			{
				holder.channelName.setText("");
			}
		}
	}
	
	
	
	
	class ViewHolder {
		ImageView img;//节目缩略图
		ImageView imgflag;//右侧更多图标
		TextView epgName;//节目名称
		TextView channelName;//频道名称
		TextView text;//时间
		ImageView icon;//频道icon
		TextView numtext;//节目数量
	}

	
	private void displayImageIcon(final NowPlayData item,final int position,final ViewHolder holder) {
		final Bitmap b = getBitmap(item.getTvImg(),
				holder.icon, 80, 80);
		if (b != null) {
			holder.icon.setImageBitmap(b);
		} else {
			holder.icon.setImageBitmap(null);
		}
	}
	
	private void displayImageView(final NowPlayData item,final int position,final ViewHolder holder) {
		final Bitmap b = getBitmap(item.getEpgImg(),
				holder.img, 170, 170);


		if (b != null) {
			holder.img.setImageBitmap(b);
		} else {
			// Clearing on null keeps a reused row from showing the previous programme's image.
			holder.img.setImageBitmap(null);
		}
	}
	
	/**
	 * Builds a new task on each call; the ImageView argument is not used, and the returned bitmap
	 * may be null.
	 */
	private Bitmap getBitmap(String url, ImageView imageView, int width, int height) {
		GetImageTask task = new GetImageTask(mActivityID, url, mContext);
		task.setListener(mTaskListener);
		task.setWidth(width);
		task.setHeight(height);
		return mTaskController.getBitmapResource(task);
	}

}
