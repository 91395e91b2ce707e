/*
 * Backs a list in which each row groups several RecentLookData entries from one RecentLookListData
 * and starts collapsed, showing only the first entry. getView inflates or reuses a row, and
 * updateView rebuilds its inner container from entry 0 using the shared ExpandDataListAdapter.
 * modifyViewChildren styles each inner item by its index and wires the toggle that adds the
 * remaining entries or removes them again. The row view's tag holds that inner container, and each
 * bind or toggle stores it there again. Avatars are fetched through TaskController with
 * GetImageTask, and updateImage refreshes only the first inner item's picture.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinakandian.KandianCommentListActivity;
import com.sina.sinakandian.R;
import com.sina.sinakandian.control.GetImageTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.RecentLookData;
import com.sina.sinakandian.data.RecentLookListData;
import com.sina.sinakandian.util.Util;

import java.util.List;

// 边看频道
public class KandianDataListAdapter extends BaseAdapter
{

    class ViewHolder
    {
        ImageView avator;
        TextView screenName;
        ImageView commentIcon;
        TextView commentNum;

        TextView source;
        TextView time;
        TextView content;
        ImageView betweenLine;

        TextView watchText;

        View hidingView;
    }

    private static final String TAG = "KandianDataListAdapter";
    private boolean mExpandingState = false; // false: 折叠状态; true: 展开状态, 默认折叠
    private List<RecentLookListData> mData;
    private Context mContext;
    private TaskController mTaskController;
    private LayoutInflater mInflater;
    private ITaskListener mTaskListener;
    private String mActivityID;

    /**
     * One adapter is shared by all rows; its list is replaced with the current row's group before
     * generateView fills an inflated vw_dynamic_list_item for one entry.
     */
    private ExpandDataListAdapter mItemAdapter;

    /**
     * Scroll bookkeeping kept for the caller, written and read only through the four accessors
     * below.
     */
    private int mVisibleFirstIndex = 0;
    private int mVisibleItemCount = 0;

    public KandianDataListAdapter(Context aContext, ITaskListener aListener, String aActivityID)
    {
        mContext = aContext;
        mTaskListener = aListener;
        mActivityID = aActivityID;
        mTaskController = TaskController.getInstance(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mItemAdapter = new ExpandDataListAdapter(mContext, mTaskListener, mActivityID);
    }

    /**
     * 设置list中第一条可见数据的Index
     * 
     * @param aIndex
     */
    public void setVisibleFirstIndex(int aIndex)
    {
        mVisibleFirstIndex = aIndex;
    }

    /**
     * 设置list界面中可见item的个数
     * 
     * @param aCount
     */
    public void setVisibleItemCount(int aCount)
    {
        mVisibleItemCount = aCount;
    }

    public int getVisibleFirstIndex()
    {
        return mVisibleFirstIndex;
    }

    public int getVisibleItemCount()
    {
        return mVisibleItemCount;
    }

    public void setList(List<RecentLookListData> aData)
    {
        mData = aData;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list shows no rows before setList is called.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (mData == null || position < 0 || position >= mData.size())
        {
            return null;
        }
        // The tag is set only after a row has been filled with a non-empty group, so a fresh view,
        // or one that has never held content, is replaced by a newly inflated vw_recent_look_item.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = mInflater.inflate(R.layout.vw_recent_look_item, null);
        }
        int flag = 0;
        updateView((RecentLookListData) getItem(position), convertView, position, flag);
        return convertView;
    }

    private void updateView(RecentLookListData aData, View aConvertView, int aPos, int aFlag)
    {
        // The tag, when present, is the inner container saved by an earlier bind or by a toggle;
        // otherwise it is looked up by id in the freshly inflated row.
        ViewGroup aViewGroup = (ViewGroup) aConvertView.getTag();
        if (aViewGroup == null)
        {
            aViewGroup = (ViewGroup) aConvertView.findViewById(R.id.iv_recent_look_item);
        }
        // Data with a null or empty inner list empties the row, so a recycled view shows none of
        // the previous item's content.
        if (null != aData && null != aData.getList() && !aData.getList().isEmpty())
        {
            // The shared item adapter must hold this row's group before generateView is called for
            // any of its entries.
            mItemAdapter.setList(aData);
            mInflater.inflate(R.layout.vw_dynamic_list_item, null);
            if (aViewGroup.getChildCount() > -1)
            {
                RecentLookData recentLookData;
                // Every bind clears the container and adds back only entry 0, so a recycled row
                // returns to the collapsed state whatever the previous row had expanded.
                aViewGroup.removeAllViews();
                View item = mInflater.inflate(R.layout.vw_dynamic_list_item, null);
                recentLookData = aData.getList()
                        .get(0);
                // modifyViewChildren gets the full group size so entry 0 knows whether to keep its
                // toggle: with size 1 the toggle is hidden, with size 3 it stays visible.
                item = mItemAdapter.generateView(recentLookData, item, 0);
                modifyViewChildren(item, 0, aData.getList()
                        .size(), aViewGroup, aData, aConvertView);
                aViewGroup.addView(item);
                item.setFocusable(true);
                item.setFocusableInTouchMode(true);
                // Tapping the inner item opens KandianCommentListActivity with type 1 and this
                // entry under the key recentLook.
                item.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(mContext, KandianCommentListActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("recentLook", recentLookData);
                        mContext.startActivity(intent);
                    }
                });
            }
            else if (aViewGroup.getChildCount() > 10000)
            {
                aViewGroup.removeAllViews();
                for (int j = 0; j < aData.getList()
                        .size(); j++)
                {
                    View item = mInflater.inflate(R.layout.vw_dynamic_list_item, null);
                    RecentLookData recentLookData = aData.getList()
                            .get(j);
                    item = mItemAdapter.generateView(recentLookData, item, j);
                    modifyViewChildren(item, j, aData.getList()
                            .size(), aViewGroup, aData, aConvertView);
                    aViewGroup.addView(item, j);
                    item.setFocusable(true);
                    item.setFocusableInTouchMode(true);
                    item.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(mContext, KandianCommentListActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("recentLook", recentLookData);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
            // Saving the container as the tag marks the row reusable by getView and lets the next
            // updateView skip the id lookup.
            aConvertView.setTag(aViewGroup);
        }
        else
        {
            aViewGroup.removeAllViews();
        }
    }

    /**
     * 更新一项边看频道, 仅仅更新大头像
     * 
     * @param aConvertView 父节点,即一个边看频道item
     * @param aPos 被更新的边看频道data所在list中的位置
     */
    public void updateImage(View aConvertView, int aPos)
    {
        // Looks the group up by adapter position; the position must address a group whose inner
        // list is non-empty, because entry 0 is read.
        updateImage((RecentLookListData) getItem(aPos), aPos, aConvertView);
    }

    private void updateImage(RecentLookListData aData, int aPos, View aConvertView)
    {
        // Only the first inner item is touched, as it is the only one whose avatar stays visible;
        // a row without the container or without a child is left as it is.
        ViewGroup aViewGroup = (ViewGroup) aConvertView.findViewById(R.id.iv_recent_look_item);
        if (aViewGroup == null)
        {
            return;
        }
        View aChildItemView = aViewGroup.getChildAt(0);
        if (aChildItemView == null)
        {
            return;
        }
        TextView contentV = (TextView) aChildItemView.findViewById(R.id.iv_dynamic_list_item_titleText);
        ImageView commentImg = (ImageView) aChildItemView.findViewById(R.id.iv_dynamic_list_item_bmp);
        if (commentImg != null)
        {
            displayImageView(aData.getList()
                    .get(0), aPos, commentImg);
        }
    }

    /**
     * 获取一个边看频道项的高度
     * 
     * @param aPosView 指向一个边看频道的item
     * @return aPosView视图的高度
     */
    public int getViewHeight(View aPosView)
    {
        // Measuring with UNSPECIFIED in both directions gives the row's natural height, not
        // limited by any parent size.
        aPosView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return aPosView.getMeasuredHeight();
    }

    private void modifyViewChildren(View item, int position, int size, ViewGroup aViewGroup,
            RecentLookListData recentLookListData, View aConvertView)
    {
        // d1 marks the collapsed state; d2 is put on the last entry of a multi-entry group and on
        // the head while the group is expanded.
        Drawable d1 = mContext.getResources()
                .getDrawable(R.drawable.comments_1);
        Drawable d2 = mContext.getResources()
                .getDrawable(R.drawable.comments_2);
        ImageView avator = (ImageView) item.findViewById(R.id.iv_dynamic_list_item_bmp);
        TextView title = (TextView) item.findViewById(R.id.iv_dynamic_list_item_titleText);
        ImageView icon = (ImageView) item.findViewById(R.id.iv_dynamic_list_item_clock);
        TextView text = (TextView) item.findViewById(R.id.iv_dynamic_list_item_sourceText);
        ImageView betweenLine = (ImageView) item.findViewById(R.id.iv_dynamic_list_item_divide_line);
        View hidingView = item.findViewById(R.id.hiding_view);
        View touchView = item.findViewById(R.id.touch_view);

        // INVISIBLE rather than GONE keeps the avatar's and title's space, so later entries stay
        // aligned with the head.
        if (avator != null && position != 0)
        { // 展开的后面几个头像隐藏
            avator.setVisibility(View.INVISIBLE);
        }
        if (title != null && position != 0)
        { // 展开的后面几个边看title隐藏
            title.setVisibility(View.INVISIBLE);
        }
        // The toggle stays visible only on the head of a group of two or more and on its last
        // entry; for size 3, index 0 and 2 keep it and index 1 loses it, and a single-entry head
        // loses it too.
        if (hidingView != null)
        {
            if (position != 0 && position != size - 1)
            {
                hidingView.setVisibility(View.GONE);
            }
            if (position == 0 && size == 1)
            {
                hidingView.setVisibility(View.GONE);
            }
        }
        if (betweenLine != null
                && position != 0
                && position != size - 1)
        { // 第一、最后一个item不显示分割线
            betweenLine.setVisibility(View.VISIBLE);
        }
        if (icon != null)
        {
            // Only the last entry of a multi-entry group gets d2 here; the head keeps its icon
            // until a toggle changes it.
            if (size > 1 && position == size - 1)
            {
                icon.setBackgroundDrawable(d2);
            }
        }
        if (touchView != null)
        {
            // Registering a listener makes the view clickable, so taps on it are consumed there
            // instead of reaching the inner item's click listener.
            touchView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View aV)
                {
                }
            });
        }
        if (hidingView != null)
        { // 展开/折叠的点击事件
            hidingView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View aV)
                {
                    // The child count is read once before any change, so at most one of the three
                    // cases below runs per click: collapse from the head, collapse from the last
                    // entry, or expand from a lone head.
                    int aSize = aViewGroup.getChildCount();
                    ImageView aImgView = (ImageView) item.findViewById(R.id.iv_dynamic_list_item_clock);

                    // Collapsing from the head: removeViews keeps child 0 and drops the rest, so
                    // for an expanded group of 3, aSize is 3 and children 1 and 2 are removed.
                    if (aSize > 1 && position == 0)
                    {
                        aImgView.setBackgroundDrawable(d1); // 第一个index的图标
                        aViewGroup.removeViews(1, aSize - 1);

                        aConvertView.setTag(aViewGroup);
                        // The head's source text becomes the expand prompt built from the expand
                        // string, this item's title text and the append string.
                        StringBuilder aTmpBuilder = new StringBuilder(
                                mContext.getString(R.string.expand_all_view));
                        aTmpBuilder.append(title.getText().toString());
                        aTmpBuilder.append(mContext
                                .getString(R.string.all_view_append));
                        text.setText(aTmpBuilder.toString()); // 设置全部观看人员列表的文字
                        text.setTextColor(0xff55baf3);
                        ImageView betweenLine = (ImageView) aViewGroup.getChildAt(0)
                                .findViewById(
                                        R.id.iv_dynamic_list_item_divide_line);
                        betweenLine.setVisibility(View.GONE); // 折叠后隐藏分割线
                    }
                    // Collapsing from the last entry: this item is itself removed, so the icon,
                    // prompt and divider are updated on child 0, the head, instead.
                    if (aSize > 1 && position == aSize - 1)
                    {
                        aImgView.setBackgroundDrawable(d1);
                        aViewGroup.removeViews(1, aSize - 1);
                        aConvertView.setTag(aViewGroup);
                        aViewGroup.getChildAt(0)
                                .findViewById(
                                        R.id.iv_dynamic_list_item_clock)
                                .setBackgroundDrawable(
                                        d1);
                        aViewGroup.clearFocus();
                        TextView aTv = (TextView) aViewGroup.getChildAt(
                                0)
                                .findViewById(
                                        R.id.iv_dynamic_list_item_sourceText);

                        StringBuilder aTmpBuilder = new StringBuilder(
                                mContext.getString(R.string.expand_all_view));
                        // title is the last entry's title view here; it was made INVISIBLE but its
                        // text is still read for the prompt.
                        aTmpBuilder.append(title.getText().toString());
                        aTmpBuilder.append(mContext
                                .getString(R.string.all_view_append));
                        aTv.setText(aTmpBuilder.toString());
                        aTv.setTextColor(0xff55baf3);
                        ImageView betweenLine = (ImageView) aViewGroup.getChildAt(0)
                                .findViewById(
                                        R.id.iv_dynamic_list_item_divide_line);
                        betweenLine.setVisibility(View.GONE);
                    }
                    // Expanding: entries 1 to size-1 are generated and inserted at their own index
                    // behind the head, each styled by a nested modifyViewChildren call so the last
                    // one gets its own toggle.
                    if (aSize == 1)
                    { // 目前仅有一个
                        aImgView.setBackgroundDrawable(d2);
                        for (int j = 1; j < recentLookListData.getList()
                                .size(); j++)
                        { // 添加展开后的陈列项
                            View item = mInflater.inflate(R.layout.vw_dynamic_list_item, null);
                            item = mItemAdapter
                                    .generateView(recentLookListData.getList()
                                            .get(j), item, j);
                            modifyViewChildren(item, j, recentLookListData.getList()
                                    .size(), aViewGroup, recentLookListData, aConvertView); // 修改展开后的样式
                            RecentLookData subData = recentLookListData.getList()
                                    .get(j);
                            aViewGroup.addView(item, j);
                            aViewGroup.clearFocus();
                            item.setFocusable(true);
                            item.setFocusableInTouchMode(true);
                            // Each added entry opens the comment list for its own RecentLookData,
                            // captured as subData.
                            item.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(mContext, KandianCommentListActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("recentLook", subData);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                        aConvertView.setTag(aViewGroup);
                        StringBuilder aTmpBuilder = new StringBuilder(
                                mContext.getString(R.string.shrink_all_view));
                        aTmpBuilder.append(title.getText().toString());
                        aTmpBuilder.append(mContext
                                .getString(R.string.all_view_append));
                        text.setText(aTmpBuilder.toString());
                        text.setTextColor(0xff55baf3);

                        // Children now match the group one to one, so index size-1 is the last
                        // entry; both it and the head show the shrink prompt.
                        TextView aTv = (TextView) aViewGroup.getChildAt((recentLookListData.getList()
                                .size() - 1))
                                .findViewById(
                                        R.id.iv_dynamic_list_item_sourceText);
                        aTv.setText(aTmpBuilder.toString());
                        aTv.setTextColor(0xff55baf3);

                        // The loop's item is out of scope here, so item is the clicked view itself
                        // and its divider is the one made visible.
                        ImageView betweenLineImg = (ImageView) item.findViewById(R.id.iv_dynamic_list_item_divide_line);
                        betweenLineImg.setVisibility(View.VISIBLE); // 展开状态下显示分割线
                    }
                }
            });
        }
    }

    private void displayImageView(RecentLookData data, int pos, ImageView portrait)
    {
        // Requests the entry's large avatar at 80 by 80; a bitmap returned at once gets corners
        // rounded with radius 7, otherwise the image is cleared so a reused view does not keep
        // another entry's picture.
        Bitmap b = getBitmap(data.getStatus()
                .getUser()
                .getAvatarLarge(), portrait, 80, 80);
        if (b != null)
        {
            b = Util.getRoundedCornerBitmap(b, 7.0F);
            portrait.setImageBitmap(b);
        }
        else
        {
            portrait.setImageBitmap(null);
        }
    }

    private Bitmap getBitmap(String path, ImageView imageView, int width, int height)
    {
        // Builds a small-picture request carrying this screen's activity ID and the task listener,
        // and returns whatever TaskController gives for it, which may be null.
        GetImageTask t = new GetImageTask(mActivityID, path, mContext);
        t.setListener(mTaskListener);
        t.setType(GetImageTask.TYPE_SMALL_PIC);
        t.setWidth(width);
        t.setHeight(height);
        return mTaskController.getBitmapResource(t);
    }
}
