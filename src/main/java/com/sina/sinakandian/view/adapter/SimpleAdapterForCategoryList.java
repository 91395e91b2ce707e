/*
 * Binds a list of category-name strings to rows: for each position it inflates the given layout
 * and looks up every view id in the to array, then gives text views the name and gives image views
 * an icon when the name equals one of three category string resources. setList swaps the backing
 * list, and getCount treats a null list as empty.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinakandian.R;

import java.util.List;

public class SimpleAdapterForCategoryList extends BaseAdapter {
	private List<String> data = null;
	private int resource;
	private LayoutInflater mInflater;
	/**
	 * Ids of child views in the row layout. Each one receives the item's text or icon, depending
	 * on its view type.
	 */
	private int[] to;
	private Context mContext;

	public SimpleAdapterForCategoryList(Context context,
			List<String> data, int resouce, int[] to) {
		mContext = context;
		this.data = data;
		this.resource = resouce;
		this.data = data;
		this.to = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only replaces the reference; the adapter does not notify observers itself.
	 */
	public void setList(List<String> aData){
		this.data= aData;
	}


	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(resource, null);
		String item = data.get(position);
		int count = to.length;
		for (int i = 0; i < count; i++) {
			View v = view.findViewById(to[i]);
			if (v instanceof TextView) {
				((TextView) v).setText(item);
			}
			// pick the category icon by matching the item against the category names
			if (v instanceof ImageView) {
				// The checks are independent, so a name matching none leaves the layout's own
				// image in place.
				if(item.equals(mContext.getString(R.string.satellite_channel))){
					((ImageView) v).setImageResource(R.drawable.satellite); 
				}
				if(item.equals(mContext.getString(R.string.local_channel))){
					((ImageView) v).setImageResource(R.drawable.overseas); 
				}
				if(item.equals(mContext.getString(R.string.central_channel))){
					((ImageView) v).setImageResource(R.drawable.cctv); 
				}
			}
		}
		// The row's tag holds its position, so the third row carries 2.
		view.setTag(position);
		return view;
	}

}
