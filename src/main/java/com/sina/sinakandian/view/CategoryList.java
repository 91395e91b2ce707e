/*
 * Lays out one clickable view per adapter item inside this LinearLayout and keeps one of them
 * highlighted as the selected category. setSimpleAdapter builds the children and highlights the
 * requested position. After that, taps and setCheckPage move the highlight through
 * changeImageState. mCategory is the shared selection record: a list of maps whose "click" key
 * holds the highlighted view, with one entry after a bind that hit a valid position. Taps only
 * move the highlight once a listener has been set with setOnItemClick.
 */
package com.sina.sinakandian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinakandian.R;
import com.sina.sinakandian.view.adapter.SimpleAdapterForCategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: CategoryList
 * @Description: 电视直播的分类控件
 */
public class CategoryList extends LinearLayout {

    /**
     * Set only through setSimpleAdapter. bindLinearLayout reads its count and views, so the
     * adapter must be set before any binding.
     */
    private SimpleAdapterForCategoryList mSimpleAdapter;
    /**
     * Selection record shared by bindLinearLayout and changeImageState. Each map stores a
     * highlighted item view under the key "click".
     */
    private List<HashMap<String, Object>> mCategory = new ArrayList<HashMap<String, Object>>();

    /**
     * Text view of the item highlighted last, rewritten whenever the highlight moves.
     */
    private TextView mText;
    
    private onItemClickListener mItemClick;

    public CategoryList(Context context) {
        this(context, null);
    }

    public CategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param v:当前点击的itemView
     * @param list:设置元素的背景色
     * @Title: changeImageState
     * @Description: 更改图片状态
     * @return void
     */
    private void changeImageState(View v, List<HashMap<String, Object>> list) {
        // Each view recorded in list goes back to the unselected look (blue text, transparent
        // background, shadow offset downward) and its record is removed. Then v gets the selected
        // look and is recorded anew. With the usual single entry, the old highlight is cleared
        // before the new one is drawn.
        int size = list.size();
        v.setBackgroundColor(Color.TRANSPARENT);
        for (int i = 0; i < size; i++) {
            View view = (View) list.get(i).get("click");
            view.setBackgroundColor(Color.TRANSPARENT);

            TextView t = (TextView) view.findViewById(R.id.itemText);
            int color = 0xff0050A5;
            t.setTextColor(color);
            t.setBackgroundColor(Color.TRANSPARENT);
            t.setShadowLayer(1, 0, 1, 0xffffffff);
            list.remove(i);
        }
        mText = (TextView) v.findViewById(R.id.itemText);
        mText.setTextColor(Color.WHITE);
        mText.setBackgroundResource(R.drawable.touch_fenlei);
        mText.setShadowLayer(1, 0, -1, getResources().getColor(R.color.fenlei_selected_shadow));

        // Recording v here is what lets the next call find it and un-highlight it.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("click", v);
        list.add(map);
    }

    /**
     * position must index an existing child, because the view from getChildAt is used without a
     * null check.
     */
    public void setCheckPage(int position) {
        View view = getChildAt(position);
        changeImageState(view, mCategory);
    }

    /**
     * @Title: bindLinearLayout
     * @Description: 绑定Adapter到LinearLayout
     */
    private void bindLinearLayout(int position) {
        // Rebuilds every child from scratch; earlier views are removed first so that repeated
        // calls do not append.
        final int count = mSimpleAdapter.getCount();
        if (getChildCount() > 0) {
            removeAllViews();
        }
        for (int i = 0; i < count; i++) {
            final View view = mSimpleAdapter.getView(i, null, null);
            final int index = i;
            // The item at position gets the selected look and replaces whatever mCategory held. If
            // position is outside 0..count-1, no item is highlighted and mCategory keeps its
            // previous entries.
            if (i == position) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("click", view);
                if (!mCategory.isEmpty()) {
                    mCategory.clear();
                }
                mCategory.add(map);
                view.setBackgroundColor(Color.TRANSPARENT);
                mText = (TextView) view.findViewById(R.id.itemText);
                mText.setBackgroundResource(R.drawable.touch_fenlei);
                mText.setTextColor(Color.WHITE);
                mText.setShadowLayer(1, 0, -1, getResources().getColor(R.color.fenlei_selected_shadow));
            }

            // The callback runs before changeImageState, so the listener still sees the old
            // highlight. Without a listener, a tap changes nothing.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //是否设置了点击监听
                    if (mItemClick != null) {
                        mItemClick.onItemClick(index, view);
                        //更改图标状态
                        changeImageState(view, mCategory);
                    }
                }
            });

            // Each item is 107 pixels wide and fills the height. Weight 1 makes items share
            // leftover space equally along the layout's orientation, and the left margin of 5
            // spaces neighbours apart.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    107, LinearLayout.LayoutParams.FILL_PARENT);
            parms.leftMargin = 5;
            parms.topMargin = 4;
            parms.bottomMargin = 4;
            parms.gravity = Gravity.CENTER;
            parms.weight = 1;
            addView(view, parms);
        }
    }

    /**
     * @param adapter:所传递过来的列表
     * @Title: setSimpleAdapter
     * @Description: 把获得的动态列表数据转用于Adapter中
     * @return void
     */
    public void setSimpleAdapter(SimpleAdapterForCategoryList adapter,
            int position) {
        this.mSimpleAdapter = adapter;
        // 绑定adapter
        bindLinearLayout(position);
    }

    /**
     * @Title: getSimpleAdapterForPageList
     * @Description: 获得SimpleAdapterForCategoryList对象
     * @return SimpleAdapterForCategoryList
     */
    public SimpleAdapterForCategoryList getSimpleAdapterForPageList() {
        return mSimpleAdapter;
    }

    /**
     * @param click:点击监听器
     * @Title: setOnItemClick
     * @Description: 监听点击
     * @return void
     */
    public void setOnItemClick(onItemClickListener click) {
        this.mItemClick = click;
    }

    /**
     * @ClassName: onItemClickListener
     * @Description: 监听接口
     */
    public interface onItemClickListener {

        public void onItemClick(int position, View view);
    }

}
