/*
 * Draws a vertical index of 27 labels, "#" then A to Z, each in an equal slice of the view's
 * height, and maps each touch to one slice. Down and move events go to changeLetter, which
 * notifies the listener and redraws only when the slice index changes and lies in range. Up and
 * cancel clear the selection. With no listener set, touches still update the selection but report
 * nothing.
 */
package com.sina.sinakandian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条: 从上到下画"#"和"A"到"Z", 触摸或滑动到的字母变化时通知监听者.
 */
public class LetterListView extends View {

    private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
    // 当前触摸到的字母下标, -1为没有
    private int mChoose = -1;
    private Paint mPaint = new Paint();

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each label gets an equal share of the height; a 540 px view gives 540 / 27 = 20 px per
        // slot.
        float singleHeight = (float) height / LETTERS.length;
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
        // Text size is the slot height capped at 12 dp, so labels shrink to fit their slot on
        // short views.
        mPaint.setTextSize(Math.min(singleHeight, 12 * getResources().getDisplayMetrics().density));
        for (int i = 0; i < LETTERS.length; i++) {
            float xPos = width / 2 - mPaint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of slot i, so label 0 is drawn at y = singleHeight
            // and the last at the view's full height.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = mChoose;
        // Maps y to a slot by proportion: on a 540 px view, y = 210 gives 210 / 540 * 27 = 10.5,
        // truncated to 10, which is "J". Results outside 0 to 26 are rejected by changeLetter.
        final int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            changeLetter(oldChoose, c);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Resetting to -1 makes the next down on the same letter count as a change, so it
            // notifies again.
            mChoose = -1;
            invalidate();
            break;
        }
        // Returning true for every action keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    private void changeLetter(int oldChoose, int c) {
        // Repeated moves within one slot report nothing, so the listener hears each letter once
        // per entry.
        if (oldChoose != c && c >= 0 && c < LETTERS.length) {
            if (mOnTouchingLetterChangedListener != null) {
                mOnTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            mChoose = c;
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        mOnTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
