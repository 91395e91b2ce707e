/*
 * Binds a list of TVData channels to grid cells from vw_program_list_content_item, each showing
 * the channel name and an 80 by 80 icon. getView reuses a tagged cell or inflates a new one, and
 * updateView keeps a ViewHolder in the cell's tag so later binds skip findViewById. The icon comes
 * from the shared TaskController through a GetImageTask that carries this adapter's activity ID
 * and listener and is marked TYPE_SMALL_PIC.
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
import com.sina.sinakandian.data.TVData;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private String mActivityID;
	private List<TVData> mData;
	private TaskController mTaskController;
	private ITaskListener mTaskListener;
	private LayoutInflater mInflater;
	public GridViewAdapter(Context aContext,ITaskListener aTaskListener,String aActivityID)
	{
		mContext = aContext;
		mTaskListener = aTaskListener;
		mActivityID = aActivityID;
		mTaskController = TaskController.getInstance(mContext);
		mInflater = (LayoutInflater) aContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public  void setList(List<TVData> aData)
	{
		// Stored by reference; after replacing it, the caller must call notifyDataSetChanged for
		// the grid to redraw.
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
		// Ids are positions, so they are not tied to a particular channel.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(mData != null && position >= 0 && position < mData.size())
		{
			// Only tagged views are reused; the tag is the ViewHolder set in updateView.
			if(convertView!=null && convertView.getTag()!=null)
				v = convertView;
			else
				v = mInflater.inflate(R.layout.vw_program_list_content_item, null);
			updateView((TVData) getItem(position), v, position);
		}
		// Null when the list is unset or the position is out of range.
		return v;
	}
	
	class ViewHolder {
		ImageView image;
		TextView text;
	}
	
	private void initViewHolder(ViewHolder holder,View v)
	{
		holder.image = (ImageView) v.findViewById(R.id.tv_content_icon);
		holder.text = (TextView) v.findViewById(R.id.tv_content_text);
	}
	
	private void updateView(TVData aTVData,View v,final int position)
	{
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder == null){
			holder = new ViewHolder();
			initViewHolder(holder,v);
		}
		// Tagging the cell is what makes getView accept it as convertView later.
		v.setTag(holder);
		String tvName = aTVData.getTv_name();
		// A null name is shown as an empty string, so a reused cell does not keep old text.
		if(tvName == null)
			tvName = "";
		if(holder.text!=null)
		{
			holder.text.setText(tvName);
		}
		if(holder.image!=null)
		{
			holder.image.setVisibility(View.VISIBLE);
			displayImageView(aTVData, position, holder);
		}
	}

	
	private void displayImageView(final TVData item,final int position,final ViewHolder holder) {
		final Bitmap b = getBitmap(item.getImg(),
				holder.image, 80, 80);


		if (b != null) {
			holder.image.setImageBitmap(b);
		} else {
			// A null bitmap clears the cell so it does not show the previous channel's icon.
			holder.image.setImageBitmap(null);
		}
	}
	
	private Bitmap getBitmap(String url, ImageView imageView, int width, int height) {
		GetImageTask task = new GetImageTask(mActivityID, url, mContext);
		task.setListener(mTaskListener);
		// TYPE_SMALL_PIC is also used by the comment adapter, but not by the play-list
		// adapters.
		task.setType(GetImageTask.TYPE_SMALL_PIC);
		task.setWidth(width);
		task.setHeight(height);
		return mTaskController.getBitmapResource(task);
	}
}
