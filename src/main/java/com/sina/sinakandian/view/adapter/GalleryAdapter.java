/*
 * Supplies a gallery strip of images from a list of URL strings. Each getView call builds a new
 * ImageView, ignoring convertView, and for positions after the first asks the shared
 * TaskController for a 170 by 170 bitmap through a GetImageTask tagged with this adapter's
 * activity ID and listener. Position 0 gets an empty image with default layout params.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.TaskController;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private static final String TAG = "GalleryAdapter";
	private Context mContext;
	private List<String> mData;
	private TaskController mTaskController;
	private LayoutInflater mInflater;
	private ITaskListener mTaskListener;
	private String mActivityID;
	
	public  GalleryAdapter(Context aContext,ITaskListener aListener,String aActivityID)
	{
		mContext = aContext;
		mTaskListener = aListener;
		mActivityID = aActivityID;
		mTaskController = TaskController.getInstance(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public  void setList(List<String> aData)
	{
		// Stored by reference; while it is null, getCount returns 0.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mData != null && position >= 0 && position < mData.size())
		{
			ImageView imageView = new ImageView(mContext);
			// Position 0 never loads an image, so the first gallery slot stays blank.
			if(position>0)
			{
				final Bitmap b = getBitmap((String)getItem(position),
						imageView, 170, 170);
				// The view is shown at 90 by 90, and FIT_XY stretches the bitmap requested at 170
				// by 170 to fill it.
				imageView.setLayoutParams(new  Gallery.LayoutParams  (90, 90));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setDrawingCacheEnabled(true);
				if (b != null) {
					imageView.setImageBitmap(b);
				} else {
					imageView.setImageBitmap(null);
				}
			}
			else
				imageView.setImageBitmap(null);
			return imageView;
		}
		// An unset list or an out-of-range position gives a null view.
		return null;
	}
	
	/**
	 * The imageView parameter is not used; the returned bitmap may be null, which leaves the view
	 * empty.
	 */
	private Bitmap getBitmap(String url, ImageView imageView, int width, int height) {
		GetImageTask task = new GetImageTask(mActivityID, url, mContext);
		task.setListener(mTaskListener);
		task.setWidth(width);
		task.setHeight(height);
		return mTaskController.getBitmapResource(task);
	}

}
