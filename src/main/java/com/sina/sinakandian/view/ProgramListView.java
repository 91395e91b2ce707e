/*
 * A list that draws one extra header view over its top, pinned at y 0 and pushed upward as the
 * next group's rows arrive. The header is not a child of the list, so onMeasure and onLayout size
 * and place it by hand, and dispatchDraw paints it after the rows while mHeaderViewVisible is set.
 * configureHeaderView asks the adapter, which must be a ProgramListAdapter, what state the given
 * position is in and lets it fill the header with an alpha. onLayout calls it with the first
 * visible position, and it is public so it can be called again with a new one.
 */
package com.sina.sinakandian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sina.sinakandian.view.adapter.ProgramListAdapter;

/**
 * 节目单列表: 顶部固定显示当前分组的头, 下一分组到来时把它向上推出.
 */
public class ProgramListView extends ListView {

    private static final int MAX_ALPHA = 255;

    private ProgramListAdapter mAdapter;
    // 固定在顶部的分组头
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public ProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a ProgramListAdapter is accepted; any other adapter throws ClassCastException here
        // after the superclass has already taken it.
        mAdapter = (ProgramListAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Without measuring here the header's width and height stay 0 and nothing is drawn.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Puts the header back at the top before configureHeaderView may shift it for the
            // current position.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按第一个可见位置的状态设置固定头: 不显示, 正常显示, 或被下一分组向上推
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
        case ProgramListAdapter.PINNED_HEADER_GONE: {
            mHeaderViewVisible = false;
            break;
        }
        case ProgramListAdapter.PINNED_HEADER_VISIBLE: {
            mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
            // Relayout only when a previous push left the header offset, avoiding a layout on
            // every call.
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
            mHeaderViewVisible = true;
            break;
        }
        case ProgramListAdapter.PINNED_HEADER_PUSHED_UP: {
            // The first on-screen row's bottom marks where the current group ends on screen.
            View firstView = getChildAt(0);
            int bottom = firstView.getBottom();
            int headerHeight = mHeaderView.getHeight();
            int y;
            int alpha;
            // 本组最后一行的底部高于头的高度时, 头随之上移
            if (bottom < headerHeight) {
                y = (bottom - headerHeight);
                alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
            } else {
                y = 0;
                alpha = MAX_ALPHA;
            }
            mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
            if (mHeaderView.getTop() != y) {
                mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
            }
            mHeaderViewVisible = true;
            break;
        }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the children so it covers the rows beneath it.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
