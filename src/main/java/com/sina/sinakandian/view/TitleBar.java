/*
 * Inflates a title layout with three frame slots and lets callers place one view in each, routing
 * all their clicks through one handler. setLeft, setMiddle and setRight swap a slot's content and
 * re-enable that slot's clicks. onClick dispatches by the clicked view's Integer tag, 1, 2 or 3,
 * to the matching BarClickListener method unless setClickTag disabled that position. The slot a
 * view sits in does not pick the callback; only its tag does, so callers must tag the views they
 * pass in.
 */
package com.sina.sinakandian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sina.sinakandian.R;

/**
 * 自定义标题栏: 左, 中, 右三个位置各放一个View. 点击时按View的tag(1左, 2中, 3右)回调BarClickListener.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    private RelativeLayout mTitleLayout;
    private FrameLayout mLeftLayout;
    private FrameLayout mMiddleLayout;
    private FrameLayout mRightLayout;

    private BarClickListener mBarClickListener;

    // 各位置是否响应点击
    private boolean mLeftClickable = true;
    private boolean mMiddleClickable = true;
    private boolean mRightClickable = true;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the inflated layout inside this FrameLayout, so the findViewById
        // calls below can reach the slots.
        LayoutInflater.from(context).inflate(R.layout.vw_generic_title, this, true);
        mTitleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        mLeftLayout = (FrameLayout) mTitleLayout.findViewById(R.id.fl_title_left);
        mMiddleLayout = (FrameLayout) mTitleLayout.findViewById(R.id.fl_title_middle);
        mRightLayout = (FrameLayout) mTitleLayout.findViewById(R.id.fl_title_right);
    }

    public void setLeft(View view) {
        setSlot(mLeftLayout, view);
        // Placing a new view re-enables clicks for the position, undoing an earlier setClickTag(1,
        // false).
        mLeftClickable = true;
    }

    public void setMiddle(View view) {
        setSlot(mMiddleLayout, view);
        mMiddleClickable = true;
    }

    public void setRight(View view) {
        setSlot(mRightLayout, view);
        mRightClickable = true;
    }

    private void setSlot(FrameLayout slotLayout, View view) {
        // Clearing first keeps one view per slot; addView throws if the view still has another
        // parent.
        slotLayout.removeAllViews();
        slotLayout.addView(view);
        // All slot views share this listener, and onClick tells them apart only by tag.
        view.setOnClickListener(this);
    }

    /**
     * 设置某个位置(1左, 2中, 3右)是否响应点击
     */
    public void setClickTag(int slot, boolean clickable) {
        // Slot numbers other than 1, 2 and 3 are ignored.
        switch (slot) {
        case 1:
            mLeftClickable = clickable;
            break;
        case 2:
            mMiddleClickable = clickable;
            break;
        case 3:
            mRightClickable = clickable;
            break;
        }
    }

    public void setBarClickListener(BarClickListener listener) {
        mBarClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener is set or when the view's tag is missing or not an
        // Integer.
        if (mBarClickListener == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        switch (((Integer) v.getTag()).intValue()) {
        case 1:
            if (mLeftClickable) {
                mBarClickListener.onClickLeft();
            }
            break;
        case 2:
            if (mMiddleClickable) {
                mBarClickListener.onClickMiddle();
            }
            break;
        case 3:
            if (mRightClickable) {
                mBarClickListener.onClickRight();
            }
            break;
        }
    }

    public interface BarClickListener {
        void onClickLeft();

        void onClickRight();

        void onClickMiddle();
    }
}
