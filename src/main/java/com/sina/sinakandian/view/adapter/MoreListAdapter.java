/*
 * Supplies a fixed three-row menu (my subscriptions, about, check for a new version), each row
 * with its own icon, its label and the same unread-flag image.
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

public class MoreListAdapter extends BaseAdapter
{
    private String[] mData;

    private Context mContext;
    private LayoutInflater mInflater;

    public MoreListAdapter(Context aContext)
    {
        mContext = aContext;
        mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Labels are read from string resources once, in this order; getView's switch picks icons
        // by the same indices, so the two must be changed together.
        mData = new String[3];
        mData[0] = mContext.getString(R.string.my_subscribe);
        mData[1] = mContext.getString(R.string.about);
        mData[2] = mContext.getString(R.string.check_new_version);
    }

    @Override
    public int getCount()
    {
        // The count is always 3, fixed by the array built in the constructor.
        return mData.length;
    }

    @Override
    public Object getItem(int position)
    {
        return mData[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (mData == null || position < 0 || position >= mData.length)
        {
            return null;
        }
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = mInflater.inflate(R.layout.vw_more_list_item, null);
        }

        // The icon is chosen by position alone, while the label comes from mData and every row
        // gets the unread flag drawable.
        switch (position)
        {
        case 0:
            ((ImageView) convertView.findViewById(R.id.iv_more_list_img)).setImageResource(R.drawable.more_2_08);
            break;
        case 1:
            ((ImageView) convertView.findViewById(R.id.iv_more_list_img)).setImageResource(R.drawable.more_2_10);
            break;
        case 2:
            ((ImageView) convertView.findViewById(R.id.iv_more_list_img)).setImageResource(R.drawable.refresh);
            break;
        default:
            break;
        }
        ((TextView) convertView.findViewById(R.id.iv_more_list_text)).setText(mData[position]);
        ((ImageView) convertView.findViewById(R.id.iv_more_list_flag)).setImageResource(R.drawable.unread_flag);
        return convertView;
    }
}
