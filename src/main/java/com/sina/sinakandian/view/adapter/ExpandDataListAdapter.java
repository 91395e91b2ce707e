/*
 * Adapts a RecentLookListData list of RecentLookData entries, each a status plus program info, to
 * rows of vw_dynamic_list_item. getView and the public generateView both route into updateView,
 * which caches a ViewHolder on the row's tag. updateView fills in the author name, a comment icon
 * with a matching expand or shrink caption, the avatar, time, text, comment count and program
 * source. An empty click listener on the hiding view keeps its taps from reaching the row. Avatars
 * come from the shared TaskController through a GetImageTask carrying this adapter's activity ID
 * and listener.
 */
package com.sina.sinakandian.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.sina.sinakandian.data.RecentLookData;
import com.sina.sinakandian.data.RecentLookListData;
import com.sina.sinakandian.util.Util;

/**
 * @ClassName: ExpandDataListAdapter
 * @Description: 扩展视图适配器
 */
public class ExpandDataListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "ExpandDataListAdapter";

    /**
     * 视图控件选中状态
     */
    private boolean mExpandingState = false;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 异步任务
     */
    private ITaskListener mTaskListener;

    /**
     * 数据列表
     */
    private RecentLookListData mData;

    /**
     * 所属的Activity的ID
     */
    private String mActivityID;

    /**
     * 任务控制器
     */
    private TaskController mTaskController;

    /**
     * Created once, in the constructor, from the context's layout inflater service.
     */
    private LayoutInflater mInflater;

    /**
     * @ClassName: ViewHolder
     * @Description: 列表的每一项的数据包含
     */
    class ViewHolder {

        /**
         * 头像
         */
        ImageView avator;

        /**
         * 用户昵称
         */
        TextView screenName;

        /**
         * 微博内容
         */
        TextView content;

        /**
         * 微博来源
         */
        TextView source;

        /**
         * 发布叨叨时间
         */
        TextView time;

        /**
         * 评论数量
         */
        TextView commentNum;

        /**
         * 查看文本
         */
        TextView watchText;

        /**
         * 评论动画icon
         */
        ImageView commentIcon;

        /**
         * 分割线
         */
        ImageView betweenLine;

        /**
         * 隐藏view
         */
        View hidingView;

        /**
         * 接触控件
         */
        View touchView;
    }

    /**
     * The activity ID and listener given here are copied into every image request that getBitmap
     * makes.
     */
    public ExpandDataListAdapter(Context aContext, ITaskListener aListener,
                                 String aActivityID) {
        super();
        mContext = aContext;
        mTaskListener = aListener;
        mActivityID = aActivityID;
        mTaskController = TaskController.getInstance(mContext);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @param aData
     */
    public void setList(RecentLookListData aData) {
        // Replaces the data without calling notifyDataSetChanged, so the owner must refresh the
        // list afterwards.
        mData = aData;

    }

    @Override
    public int getCount() {
        // Zero when either the wrapper or its inner list is null.
        return mData != null ? mData.getList() != null ? mData.getList()
                .size() : 0 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null when no data has been set; otherwise position must lie within the inner list.
        return mData == null ? null : mData.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // Out-of-range positions return null. The inner list is read here without a check, so it
        // must be non-null once mData is set.
        if (mData != null && position >= 0 && position < mData.getList().size()) {
            // Untagged views carry no holder from this adapter and are replaced with a freshly
            // inflated row.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.vw_dynamic_list_item,
                        null);
            }
            // flag is passed as 0, both here and from generateView.
            updateView((RecentLookData) getItem(position), convertView,
                    position, 0);

            view = convertView;
        }
        return view;
    }

    /**
     * source holds the view with id iv_dynamic_list_item_watch, and watchText holds the one with
     * iv_dynamic_list_item_sourceText. updateView writes the program title into the former and the
     * expand or shrink caption into the latter.
     */
    private void initViewHolder(ViewHolder holder, View convertView) {
        holder.avator = (ImageView) convertView
                .findViewById(R.id.iv_dynamic_list_item_bmp);
        holder.screenName = (TextView) convertView
                .findViewById(R.id.iv_dynamic_list_item_titleText);
        holder.content = (TextView) convertView
                .findViewById(R.id.iv_dynamic_list_item_desText);
        holder.source = (TextView) convertView
                .findViewById(R.id.iv_dynamic_list_item_watch);
        holder.time = (TextView) convertView
                .findViewById(R.id.iv_dynamic_list_item_timeText);
        holder.commentNum = (TextView) convertView
                .findViewById(R.id.iv_dynamic_list_item_commentNumText);
        holder.watchText = (TextView) convertView
                .findViewById(R.id.iv_dynamic_list_item_sourceText);
        holder.commentIcon = (ImageView) convertView
                .findViewById(R.id.iv_dynamic_list_item_clock);
        holder.betweenLine = (ImageView) convertView
                .findViewById(R.id.iv_dynamic_list_item_divide_line);
        // This lookup finds nothing when the layout lacks R.id.hiding_view, and updateView then
        // skips the click interception.
        holder.hidingView = convertView.findViewById(R.id.hiding_view);// 隐藏view
    }

    /**
     * 初始化view的内容
     * 
     * @Title: generateView
     * @Description: 基本上view的内容主要跟微博数据及是否是扩展view有关系,因此我们放在一起处理
     */
    public View generateView(final RecentLookData aData, View convertView,
            final int position) {
        // Binds an entry to a view the caller already holds, with the same result as getView but
        // without the range check. convertView must be non-null.
        updateView(aData, convertView, position, 0);
        return convertView;
    }

    /**
     * @param aData
     *            RecentLookData数据
     * @param convertView
     *            视图对象
     * @return void
     */
    private void updateView(RecentLookData aData, View convertView,
            int position, int flag) {

        // Both comment drawables are loaded fresh on every bind and serve only as comparison
        // targets for the icon's current background.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // 隐藏区的两种占位区
        Drawable icon1 = mContext.getResources().getDrawable(
                R.drawable.comments_1);
        Drawable icon2 = mContext.getResources().getDrawable(
                R.drawable.comments_2);

        // As in getView, the holder is created once per row and cached on its tag.
        if (holder == null) {
            holder = new ViewHolder();
            initViewHolder(holder, convertView);
        }
        convertView.setTag(holder);

        // 用户昵称显示
        String screenName = aData.getStatus().getUser().getScreen_name();
        // Status and user must be non-null here; a null name shows as an empty string.
        if (screenName == null) {
            screenName = "";
        }
        if (holder.screenName != null) {
            holder.screenName.setText(screenName);
        }

        /*
         * 评论图标
         */
        if (holder.commentIcon != null) {
            // The icon ends up VISIBLE either way, because the GONE set just before is overridden
            // at once. A background matching comments_2 stays comments_2; any other background
            // becomes comments_1. The icon needs a background from the layout, since
            // getBackground() is compared without a null check.
            holder.commentIcon.setVisibility(View.GONE);
            holder.commentIcon.setVisibility(View.VISIBLE);
            // 选中状态图片的转换
            if (holder.commentIcon.getBackground().equals(icon1)) {
                holder.commentIcon.setBackgroundResource(R.drawable.comments_1);
            } else if (holder.commentIcon.getBackground().equals(icon2)) {
                holder.commentIcon.setBackgroundResource(R.drawable.comments_2);
            } else {
                holder.commentIcon.setBackgroundResource(R.drawable.comments_1);
            }

        }

        // 查看的文本显示
        if (holder.watchText != null) {
            // The caption starts with the shrink text when the icon shows comments_2 and with the
            // expand text otherwise, followed by the screen name and a suffix. It reads
            // commentIcon and screenName directly, so both views must exist whenever watchText
            // does.
            StringBuilder watchText;// 字符串连接
            if (holder.commentIcon.getBackground().equals(icon2)) {
                watchText = new StringBuilder(mContext
                        .getString(R.string.shrink_all_view));

            } else {
                watchText = new StringBuilder(mContext
                        .getString(R.string.expand_all_view));

            }
            watchText.append(holder.screenName.getText().toString());
            watchText.append(mContext.getString(R.string.all_view_append));
            holder.watchText.setText(watchText.toString());
            holder.watchText.setTextColor(0xFF55BAF3);
        }
        // 截获点击事件
        if (holder.hidingView != null) {
            // setOnClickListener also makes the view clickable, so even this empty handler absorbs
            // taps that would otherwise reach the list row.
            holder.hidingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

        }

        // 用户头像显示
        if (holder.avator != null) {
            // Every row loads its own avatar, so a recycled row never keeps another entry's.
            holder.avator.setVisibility(View.VISIBLE);
            displayImageView(aData, position, holder);
        }

        // 微博发送时间显示
        if (holder.time != null) {
            // A null result from the formatter leaves the previous time text in place.
            String time = Util.parserDateFromDate(aData.getStatus()
                    .getCreated_at());
            if (time != null) {
                holder.time.setText(time);
            }
        }

        // 微博内容显示
        if (holder.content != null) {
            // The content text gets the same blue as the comment-count digits.
            String content = aData.getStatus().getText();
            holder.content.setText(content);
            holder.content.setTextColor(0xFF55BAF3);
        }

        // 评论数目显示
        if (holder.commentNum != null) {
            // Same digit colouring as the comment adapter, with a space before the bracket. A
            // two-character label and 5 comments give "xx [5]": '[' is at 3 and ']' at 5, so the
            // span 4..5 colours "5".
            int comNum = aData.getStatus().getCommentsCount();

            holder.commentNum.setVisibility(View.VISIBLE);
            String s = mContext.getString(R.string.pinglun_text) + " " + "["
                    + comNum + "]";
            SpannableString ss = new SpannableString(s);
            int start = s.indexOf("[");
            int end = s.indexOf("]");
            int color = 0xFF55BAF3;
            ss.setSpan(new ForegroundColorSpan(color), start + 1, (end),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.commentNum.setText(ss);
        }

        // 电视来源显示
        if (holder.source != null) {
            // getEpgInfo() must be non-null. A null title leaves the previous source text;
            // otherwise the title is prefixed with the source_text label.
            String source = aData.getEpgInfo().getEpg_title();
            if (source != null) {
                holder.source.setText(mContext.getString(R.string.source_text)
                        + source);
            }
        }

        // 不显示白线
        if (holder.betweenLine != null) {
            holder.betweenLine.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * @Title: displayImageView
     * @Description: 显示用户头像
     * @param item
     * @param position
     * @param holder
     * @return void
     */
    private void displayImageView(RecentLookData item, final int position,
            ViewHolder holder) {
        // 显示用户头像
        Bitmap b = getBitmap(item.getStatus().getUser().getAvatarLarge(),
                holder.avator, 80, 80);
        // The large avatar URL is requested at 80 by 80. When no bitmap comes back the image is
        // cleared; otherwise the bitmap goes through Util.getRoundedCornerBitmap with 7 first.
        if (b != null) {
            b = Util.getRoundedCornerBitmap(b, 7);
            holder.avator.setImageBitmap(b);
        } else {
            holder.avator.setImageBitmap(null);
        }

    }

    /**
     * 
     * @Title: getBitmap
     * @Description: 获得bitmap
     * @param url
     * @param imageView
     * @param width
     * @param height
     * @return Bitmap
     */
    private Bitmap getBitmap(String url, ImageView imageView, int width,
            int height) {
        // Makes one request per call and returns the controller's bitmap, possibly null,
        // unchanged.
        GetImageTask task = new GetImageTask(mActivityID, url, mContext);
        task.setListener(mTaskListener);
        task.setType(GetImageTask.TYPE_SMALL_PIC);
        task.setWidth(width);
        task.setHeight(height);
        return mTaskController.getBitmapResource(task);

    }

}
