/*
 * Feeds a sectioned program list: mAll holds named groups of EpgData, and every row index is a
 * flat position across the groups in order. getCount, getItem, getSectionForPosition and
 * getPositionForSection each walk the groups summing their sizes to map between flat positions and
 * group indexes. getView binds the program row and shows the group name above the first row of
 * each group. The scroll callback, getPinnedHeaderState and configurePinnedHeader drive the pinned
 * header of ProgramListView, and tapping a row opens EpgContentActivity for that program.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sina.sinakandian.EpgContentActivity;
import com.sina.sinakandian.R;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.ProgramListView;

import java.util.ArrayList;

public class ProgramListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener
{
    public static final String TAG = ProgramListAdapter.class.getSimpleName();

    // 如果是PINNED_HEADER_GONE,则不显示头
    public static final int PINNED_HEADER_GONE = 0;
    // 如果是PINNED_HEADER_VISIBLE,则正常显示
    public static final int PINNED_HEADER_VISIBLE = 1;
    // 如果是PINNED_HEADER_PUSHED_UP,则移动式的显示
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    class ViewHolder
    {
        ImageView imgflag;
        ImageView img;
        TextView epgName;
        TextView time;
        TextView text;
    }

    // 从外层传递过来的数据
    public ArrayList<Pair<String, ArrayList<EpgData>>> mAll;

    private TaskController mTaskController;

    private LayoutInflater mInflater;
    private ITaskListener mTaskListener;
    private String mActivityID;
    private Context mContext;
    private String mChannelName; // 所属频道名

    public ProgramListAdapter(Context aContext, ITaskListener aTaskListener, String aActivityID)
    {
        mContext = aContext;
        mActivityID = aActivityID;
        mTaskListener = aTaskListener;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTaskController = TaskController.getInstance(mContext);
    }

    /**
     * 设置所属频道名
     * 
     * @param aName
     */
    public void setChannelName(String aName)
    {
        mChannelName = aName;
    }

    /**
     * 返回二级列表PinnedHeader的状态
     * 
     * @param position 二级列表中点第一个可见元素位置
     * @return 头的状态 {不显示，向上推出，普通状态}
     */
    public int getPinnedHeaderState(int position)
    {
        // A negative row or an empty list means no header.
        if (position < 0 || this.getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        // A group with an empty name gets no pinned header, matching bindSectionHeader, which
        // shows no inline header for it.
        if (getSections()[getSectionForPosition(position)].equals("")) {
            // 分组名为空时不显示头
            return PINNED_HEADER_GONE;
        }
        // For sizes [3, 2], row 2 is the last of group 0 and the next group starts at 3, so the
        // header is pushed up, while row 1 gives VISIBLE; in the last group section+1 is clamped
        // back to that group, so its rows give VISIBLE.
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public int getCount()
    {
        // Each Pair in mAll holds a group name and its programs; the total is the sum of group
        // sizes, so sizes [3, 2] give 5 rows, and a null mAll gives 0.
        if (mAll != null)
        {
            int cnt = 0;
            for (int i = 0; i < mAll.size(); i++)
            {
                cnt += mAll.get(i).second.size();
            }
            return cnt;
        }
        return 0;
    }

    @Override
    public EpgData getItem(int position)
    {
        // c is the flat index of the current group's first row; for sizes [3, 2], position 4 falls
        // in group 1 and returns its item 4 - 3 = 1, and a position past the end returns null.
        int c = 0;
        for (int i = 0; i < mAll.size(); i++)
        {
            if (position >= c && position < c + mAll.get(i).second.size())
            {
                return mAll.get(i).second.get(position - c);
            }
            c += mAll.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View res = getUpdateView(position, convertView, parent);

        // The header shows only on the row equal to its group's first position, such as rows 0 and
        // 3 for sizes [3, 2].
        final int section = getSectionForPosition(position);
        final boolean displaySectionHeaders = (getPositionForSection(section) == position);
        bindSectionHeader(res, position, displaySectionHeaders);
        return res;
    }

    /**
     * 更新ListView某条Item的方法
     * 
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getUpdateView(int position, View convertView, ViewGroup parent)
    {
        // A view without a ViewHolder tag is replaced by a new inflation; updateView then attaches
        // one.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = mInflater.inflate(R.layout.vw_program_list_item, null);
        }
        updateView(getItem(position), convertView, position);
        return convertView;
    }

    private void initViewHolder(ViewHolder holder, View convertView)
    {
        holder.imgflag = (ImageView) convertView.findViewById(R.id.iv_program_list_item_has_image);
        holder.img = (ImageView) convertView.findViewById(R.id.iv_program_list_item_bmp);

        holder.epgName = (TextView) convertView.findViewById(R.id.iv_program_list_item_titleText);
        holder.time = (TextView) convertView.findViewById(R.id.iv_program_list_item_channelText);
        holder.text = (TextView) convertView.findViewById(R.id.iv_program_list_item_sourceText);

        // The source text view is hidden once, when a holder is first made for a view.
        holder.text.setVisibility(View.GONE);
    }

    private void updateView(EpgData aData, View convertView, int position)
    {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null)
        {
            holder = new ViewHolder();
            initViewHolder(holder, convertView);
        }

        convertView.setTag(holder);

        String epgName = aData.getTitle();
        if (epgName == null)
            epgName = "";
        if (holder.epgName != null)
            holder.epgName.setText(epgName);
        // The picture is set on every bind, to the returned bitmap or to nothing, so a reused row
        // does not show another program's image.
        if (holder.img != null)
        {
            holder.img.setVisibility(ImageView.VISIBLE);
            displayImageView(aData, position, holder);
        }
        if (holder.time != null)
        {
            // The start time is given in seconds and formatted by Util; when that yields null the
            // text view is left as it was.
            String start = Util.parserDateFromSecond(aData.getStartTime());
            if (start != null)
                holder.time.setText(start);
        }
    }

    private void displayImageView(EpgData item, int pos, ViewHolder holder)
    {
        // Requests the program image at 170 by 170 through TaskController, using the same
        // small-picture task setup as getBitmap below.
        Bitmap b = getBitmap(item.getImg(), holder.img, 170, 170);
        if (b != null)
            holder.img.setImageBitmap(b);
        else
            holder.img.setImageBitmap(null);
    }

    private Bitmap getBitmap(String path, ImageView imageView, int width, int height)
    {
        GetImageTask t = new GetImageTask(mActivityID, path, mContext);
        t.setListener(mTaskListener);
        t.setType(GetImageTask.TYPE_SMALL_PIC);
        t.setWidth(width);
        t.setHeight(height);
        return mTaskController.getBitmapResource(t);
    }

    protected void bindSectionHeader(View view, final int position, final boolean displaySectionHeader)
    {
        // Every row carries this header view; it is hidden unless the row starts a group with a
        // non-empty name.
        TextView sectionTitle = (TextView) view.findViewById(R.id.header);
        if (displaySectionHeader)
        {
            String text = getSections()[getSectionForPosition(position)];
            if (!text.equals(""))
            {
                sectionTitle.setVisibility(View.VISIBLE);
                sectionTitle.setText(text);
            }
            else
            {
                sectionTitle.setVisibility(View.GONE);
            }
        }
        else
        {
            sectionTitle.setVisibility(View.GONE);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 跳转到节目内容页
        Intent intent = new Intent(mContext, EpgContentActivity.class);
        // Passes type 1, the channel name from setChannelName (null if it was never called) and
        // the tapped EpgData under transData.
        intent.putExtra("type", 1);
        intent.putExtra("channelName", mChannelName);
        EpgData transData = getItem(position);
        intent.putExtra(
                "transData",
                transData);
        mContext.startActivity(intent);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Each scroll passes the first visible row to ProgramListView's configureHeaderView.
        if (view instanceof ProgramListView)
        {
            ((ProgramListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    private String[] mSections;

    @Override
    public String[] getSections()
    {
        // Names are copied from mAll on the first call and cached; the position methods read mAll
        // on every call, but this array keeps the names from that first call.
        if (mSections == null)
        {
            int size = mAll.size();
            mSections = new String[size];
            for (int i = 0; i < size; i++)
            {
                mSections[i] = mAll.get(i).first;
            }
            return mSections;
        }
        else
        {
            return mSections;
        }
    }

    @Override
    public int getPositionForSection(int section)
    {
        // Clamp section into the valid range
        if (section < 0)
        {
            section = 0;
        }
        // Sections past the end map to the last group, so for sizes [3, 2] both section 1 and
        // section 2 give 3; with no groups size-1 is -1, the loop does not run and 0 is returned.
        int size = mAll.size();
        if (section >= size)
        {
            section = size - 1;
        }
        int c = 0;
        for (int i = 0; i < size; i++)
        {
            if (section == i)
            {
                return c;
            }
            c += mAll.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Returns the group whose row range contains position, so row 3 gives 1 for sizes [3, 2];
        // a position outside all groups gives -1.
        int c = 0;
        for (int i = 0; i < mAll.size(); i++)
        {
            Pair<String, ArrayList<EpgData>> pair = mAll
                    .get(i);
            if (position >= c && position < c + pair.second.size())
            {
                return i;
            }
            c += pair.second.size();
        }
        return -1;
    }

    /**
     * 在后面可以利用该方法，设置头的样式
     * 
     * @param header
     * @param position
     * @param alpha
     */
    public void configurePinnedHeader(View header, int position, int alpha)
    {
        // The header must be a TextView; it shows the name of the group that contains position.
        TextView textView = (TextView) header;
        textView.setText(getSections()[getSectionForPosition(position)]);
    }
}
