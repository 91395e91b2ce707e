/*
 * Adapts a list of TVData channel entries to rows of vw_category_list_item, each showing the
 * channel name, a flag image, an icon and the title of the current program. setItem replaces the
 * data and rebuilds an alphabetical index from the pinyin first letter of each channel name;
 * getAlphaIndexer and getSections expose it. getView inflates or reuses a row, and updateView
 * fills it through a ViewHolder stored as the row's tag. Icons come from the shared TaskController
 * through a GetImageTask that carries this adapter's activity ID and listener.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinakandian.R;
import com.sina.sinakandian.SendKandianActivity;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.NowPlayData;
import com.sina.sinakandian.data.TVData;
import com.sina.sinakandian.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CategoryDataListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "CategoryDataListAdapter";
    private LayoutInflater mInflater;
    private SendKandianActivity mActivity;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据列表
     */
    private List<TVData> mData;

    /**
     * 电视直播当前播放的节目
     */
    private HashMap<String, NowPlayData> mPlayData = null;

    /**
     * 异步任务
     */
    private ITaskListener mTaskListener;

    /**
     * 所属的Activity的ID
     */
    private String mActivityID;

    /**
     * 任务控制器
     */
    private TaskController mTaskController;

    /**
     * Maps each index letter (A to Z, or "#") to the position where a run of that letter starts. A
     * letter that starts again further down maps to the later run.
     */
    private HashMap<String, Integer> alphaIndexer;

    /**
     * Same length as the data. It holds the letter at positions where a new run starts and null
     * everywhere else.
     */
    private String[] sections;
    
    /**
     * @Title: ViewHolder
     * @Description: 列表的每一项的数据包含
     */
    class ViewHolder {
	/**
	 * 未读标志
	 */
	ImageView flagView;

	/**
	 * 电视台的图标
	 */
	ImageView tvIcon;

	/**
	 * 电视台的名称
	 */
	TextView tvName;

	/**
	 * 电视台正在播放的节目
	 */
	TextView tvPlaying;
    }

    /**
     * @param aItems
     *            @Title: setItem
     * @Description: 设置数据列表
     * @return void
     */
    public void setItem(List<TVData> aItems) {

	// aItems must not be null, because the index rebuild calls size() on it.
	mData = aItems;
	setAlphaIndexer();
    }

    /**
     * @param aContext
     *            上下文
     * @param aTaskListener
     *            异步任务
     * @param aActivityID
     *            所属的activityID
     */
    public CategoryDataListAdapter(Context aContext,
	                           ITaskListener aTaskListener, String aActivityID) {
	super();
	mContext = aContext;
	mTaskListener = aTaskListener;
	mActivityID = aActivityID;
	mTaskController = TaskController.getInstance(mContext);
	mInflater = (LayoutInflater) aContext
	                             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
	// Zero until setItem has supplied a list.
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
	// Out-of-range positions, or no data at all, return null instead of a row.
	if (mData != null && position >= 0 && position < mData.size()) {
	    // A view without a tag carries no cached holder from this adapter, so a fresh row is
	    // inflated instead of reusing it.
	    if (convertView == null || convertView.getTag() == null) {
		convertView = mInflater.inflate(R.layout.vw_category_list_item,
		                null);
	    }

	    updateView((TVData) getItem(position), convertView, position);

	    view = convertView;
	}

	return view;
    }

    /**
     * @Title: setData
     * @Description: 提供数据
     * @param aPlayData
     *            播放的节目数据
     */
    public void setData(HashMap<String, NowPlayData> aPlayData) {
	mPlayData = aPlayData;
    }

    private void initViewHolder(ViewHolder holder, View convertView) {
	holder.flagView = (ImageView) convertView
	                .findViewById(R.id.iv_category_list_item_is_read);
	holder.tvIcon = (ImageView) convertView
	                .findViewById(R.id.iv_category_list_item_bmp);
	holder.tvName = (TextView) convertView
	                .findViewById(R.id.iv_category_list_item_titleText);
	holder.tvPlaying = (TextView) convertView
	                .findViewById(R.id.iv_category_list_item_desText);
    }
    
    /**
     * @Title: updateView
     * @Description: 更新View
     * @param aTVData
     *            TVData数据
     * @param convertView
     *            视图对象
     * @return void
     */
    private void updateView(TVData aTVData, View convertView, int position) {

	// The holder is cached on the row's tag, so the findViewById lookups run only the first time a
	// row is used.
	ViewHolder holder = (ViewHolder) convertView.getTag();
	if (holder == null) {
	    holder = new ViewHolder();
	    initViewHolder(holder, convertView);
	}
	convertView.setTag(holder);

	String tvName = aTVData.getTv_name();
	if (tvName == null) {
	    tvName = "";
	}

	if (holder.tvName != null) {
	    holder.tvName.setText(tvName);
	}

	// The icon and the program title are filled only when the layout has the flag view. Each of
	// these branches writes a value, empty when data is missing, so a reused row does not keep the
	// previous channel's text or icon.
	if (holder.flagView != null) {
	    holder.flagView.setImageResource(R.drawable.unread_flag);

	    if (holder.tvIcon != null) {
		holder.tvIcon.setVisibility(View.VISIBLE);
		displayImageView(aTVData, position, holder);
	    }

	    if (holder.tvPlaying != null) {
		// A null or empty title clears the text. A non-empty one is kept to a single line and cut
		// with an ellipsis at the end.
		String epgName = aTVData.getEpgData().getTitle();
		
		if(epgName!= null && !epgName.equals(""))
		{
		    holder.tvPlaying.setText(epgName);
		    holder.tvPlaying.setSingleLine(true);
		    holder.tvPlaying.setEllipsize(TextUtils.TruncateAt.END);
		}
		else
		{
		    holder.tvPlaying.setText("");
		}
	    }
	}
    }

    /**
     * 
     * @Title: displayImageView
     * @Description: 显示电视台图标
     * @param item
     * @param position
     * @param holder
     * @return void
     */
    private void displayImageView(TVData item,
	                          final int position, ViewHolder holder) {

	// 80 by 80 is the requested icon size; when no bitmap comes back, the icon is cleared.
	Bitmap b = getBitmap(item.getImg(), holder.tvIcon, 80, 80);

	if (b != null) {
	    holder.tvIcon.setImageBitmap(b);
	} else {
	    holder.tvIcon.setImageBitmap(null);
	}

    }

    /**
     * @param url
     * @param imageView
     * @param width
     * @param height
     * @return
     * @Title: getBitmap
     * @Description: 得到bitmap
     * @return Bitmap
     */
    private Bitmap getBitmap(String url, ImageView imageView, int width,
	                     int height) {
	// Builds one request per call, keyed by activity ID and URL, and returns whatever bitmap the
	// controller yields for it, which may be null.
	GetImageTask task = new GetImageTask(mActivityID, url, mContext);
	task.setListener(mTaskListener);
	// Every icon request in these adapters uses TYPE_SMALL_PIC with the activity ID and listener
	// given to the constructor.
	task.setType(GetImageTask.TYPE_SMALL_PIC);
	task.setWidth(width);
	task.setHeight(height);
	return mTaskController.getBitmapResource(task);
    }
    
    public HashMap<String, Integer> getAlphaIndexer(){
		
    	return alphaIndexer;				
	}

	private void setAlphaIndexer() 
	{
		// Rebuilt from scratch on every setItem, so letters from an earlier list do not linger.
		alphaIndexer = new HashMap<String, Integer>();
		
		sections = new String[mData.size()];          
		
		// Each name's letter is compared with its predecessor's. The first item always starts a
		// run, because " " never equals a result of getAlpha. Example: pinyin strings starting
		// with a, a, b and a digit give alphaIndexer {A=0, B=2, #=3} and sections ["A", null, "B",
		// "#"].
		for(int i=0; i < mData.size(); i++)
		{
			//当前汉语拼音首字母
			String currentStr =getAlpha(Util.toPinyin(mData.get(i).getTv_name()));
			//前面的汉语拼音首字母
			String previewStr = (i-1) >= 0 ? getAlpha(Util.toPinyin(mData.get(i-1).getTv_name())) : " ";
			
			if(!previewStr.equals(currentStr))
			{
				String name = getAlpha(Util.toPinyin(mData.get(i).getTv_name()));
				alphaIndexer.put(name, i);				
				sections[i] = name;			
			}
		}			
	}

	/**
	 * Returns the upper-cased first non-blank character when it is an ASCII letter, and "#" for
	 * null, blank or any other first character. For example, " beijing" gives "B" and "3tv" gives
	 * "#".
	 */
	private String getAlpha(String str) {
		
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		
		if (pattern.matcher(c + "").matches()) 
		{
			return (c + "").toUpperCase();
		} 
		else 
		{						
			return "#";
		}		
	}
    
    public String[] getSections() {
    	return sections;
	}


}
