/*
 * Feeds a list of EpgData programme entries into play-list rows built from vw_play_list_item.
 * getView picks a recycled row or inflates one, then updateView binds the title, thumbnail,
 * channel icon, time span and channel name through a ViewHolder kept in the row's tag. Both images
 * go through getBitmap, which wraps the URL in a GetImageTask carrying this adapter's activity ID
 * and listener and asks the shared TaskController for a bitmap. The list is held by reference, and
 * neither setList nor addItem calls notifyDataSetChanged, so the caller must call it after
 * changing the data.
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
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.util.Util;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {
	
	private static final String TAG = "FavoriteListAdapter";
	/**
	 * Held by reference, not copied; while it is null, getCount returns 0.
	 */
	private List<EpgData> mData = null;
	private LayoutInflater mInflater;
	private TaskController mTaskController;
	private Context mContext;
	private ITaskListener mTaskListener;
	/**
	 * Passed to every GetImageTask this adapter creates, together with mTaskListener.
	 */
	private String mActivityID;
	
	/**
	 * 构造
	 * @param aContext
	 * @param aTaskListener
	 * @param aActivityID
	 */
	public FavoriteListAdapter(Context aContext,ITaskListener aTaskListener,String aActivityID){
		mContext = aContext;
		mActivityID = aActivityID;
		mTaskListener = aTaskListener;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// One TaskController is shared through getInstance, and every image request from this
		// adapter goes to it.
		mTaskController = TaskController.getInstance(mContext);
	}
	
	public void setList(List<EpgData> aData){
		mData = aData;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the slot, not the item, when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(mData != null && position >= 0 && position < mData.size())
		{
			// A view is reused only when it carries a tag; updateView sets that tag to the
			// ViewHolder, so a freshly inflated view is tagged on its first bind.
			if(convertView!=null && convertView.getTag()!=null)
				v = convertView;
			else{
				// Inflated with no parent, so the layout root's own layout params are not applied.
				v = mInflater.inflate(R.layout.vw_play_list_item, null);
			}
			updateView((EpgData) getItem(position), v,position);
		}
		// Returns null when the list is unset or the position is out of range.
		return v;
	}

	private void initViewHolder(ViewHolder holder,View v)
	{
		holder.imgflag =  (ImageView)v.findViewById(R.id.iv_play_list_item_has_image);
		// The right-hand flag is hidden once, when the holder is made; updateView never shows it,
		// so reused rows stay without it.
		holder.imgflag.setVisibility(View.GONE);
		holder.img = (ImageView) v.findViewById(R.id.iv_play_list_item_bmp);
		holder.epgName = (TextView) v.findViewById(R.id.iv_play_list_item_titleText);
		holder.channelName =  (TextView)v.findViewById(R.id.iv_play_list_item_channelText);
		holder.text = (TextView) v.findViewById(R.id.iv_play_list_item_sourceText);
		holder.icon = (ImageView)v.findViewById(R.id.iv_play_list_item_channnelIcon);
		holder.numtext = (TextView)v.findViewById(R.id.iv_play_list_item_num);
	}
	
	private void updateView(EpgData aData,View v,final int position)
	{
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder == null){
			holder = new ViewHolder();
			initViewHolder(holder,v);
		}
		// Setting the tag after the holder exists is what lets getView reuse this view on a later
		// call.
		v.setTag(holder);
		String epgName = aData.getTitle();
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
			// Start and end seconds are each formatted by Util and joined with " - " between them.
			String text = Util.parserDateFromSecond(aData.getStartTime()) +" - "+ Util.parserDateFromSecond(aData.getEndtTime());
			if(text!=null)
				holder.text.setText(text);
		}
		
		if(holder.channelName!=null)
		{
			String cName = aData.getTvName();
			// A null channel name clears the text, so a reused row never shows an earlier item's name.
			if(cName!=null)
			{
				holder.channelName.setText(cName);
			}
			else
			{
				holder.channelName.setText("");
			}
		}
		
		if(holder.numtext!=null)
		{
			// The count field is not used in this list and is hidden on every bind.
			holder.numtext.setVisibility(View.GONE);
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

	
	private void displayImageIcon(final EpgData item,final int position,final ViewHolder holder) {
		// The channel icon is requested at 80 by 80, while the thumbnail asks for 170 by 170.
		final Bitmap b = getBitmap(item.getTvImg(),
				holder.icon, 80, 80);
		if (b != null) {
			holder.icon.setImageBitmap(b);
		} else {
			// Clearing on null keeps a reused row from showing the previous item's icon.
			holder.icon.setImageBitmap(null);
		}
	}
	
	private void displayImageView(final EpgData item,final int position,final ViewHolder holder) {
		final Bitmap b = getBitmap(item.getImg(),
				holder.img, 170, 170);


		if (b != null) {
			holder.img.setImageBitmap(b);
		} else {
			holder.img.setImageBitmap(null);
		}
	}
	
	/**
	 * Builds a new GetImageTask on each call with the given size and returns whatever
	 * TaskController.getBitmapResource gives back, which may be null; the ImageView argument is
	 * not used.
	 */
	private Bitmap getBitmap(String url, ImageView imageView, int width, int height) {
		GetImageTask task = new GetImageTask(mActivityID, url, mContext);
		task.setListener(mTaskListener);
		task.setWidth(width);
		task.setHeight(height);
		return mTaskController.getBitmapResource(task);
	}

	/**
	 * 给后面增加data
	 * @param aData
	 */
	public void addItem(List<EpgData> aData)
	{
		if(aData!=null && !aData.isEmpty())
		{
			for(int i = 0;i<aData.size();i++)
			{
				// Appends into the same list passed to setList, so the caller's list grows too;
				// null or empty input adds nothing.
				mData.add(aData.get(i));
			}
		}
	}

}
