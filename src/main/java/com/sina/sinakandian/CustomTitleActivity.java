/*
 * Serves as the base for screens with a custom title bar. Subclasses supply initTitleBar to find
 * the bar and fill it, and the setters place views in its left, middle or right slot, tagged 1, 2
 * or 3. The activity is the bar's click listener: by default, left finishes, right swaps in a
 * spinner and middle does nothing.
 */
package com.sina.sinakandian;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sina.sinakandian.view.TitleBar;

/**
 * 自定义标题栏的Activity基类,主要做了以下几个工作:<br>
 * 1.初始化自定义的标题栏<br>
 * 2.提供设置标题栏左,右和中间视图的方法.<br>
 * 3.监听标题栏左,右和中间点击的事件并做处理.<br>
 *
 */
public abstract class CustomTitleActivity extends Activity implements TitleBar.BarClickListener {
	private static final String TAG = "CustomTitleActivity";
	protected TitleBar mTitleBar;
	protected Button refreshBtn;

	@Override
	public void onStop() {
		super.onStop();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 通过父类中的标题栏参数,实例化标题栏
	 */
	protected abstract void initTitleBar();

	/**
	 * Replaces the right view with a small progress spinner, then passes the right slot's tag 3
	 * with false to setClickTag.
	 */
	public void onClickRight() {
		ProgressBar progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleSmallInverse);
		setTitleRight(progressBar);
		mTitleBar.setClickTag(3, false);
	}

	public void onClickLeft() {
		finish();
	}

	public void onClickMiddle() {
	}


	/**
	 * 设置左边View并绑定事件
	 * 
	 * @param view
	 */
	public void setTitleLeft(View view) {
		// Lazily runs the subclass initTitleBar. The shown subclasses assign mTitleBar before
		// calling these setters, so this does not recurse. A null view is ignored.
		if (mTitleBar == null) {
			initTitleBar();
		}
		if (view != null) {
			// Tag 1 marks the left slot; the middle slot uses 2 and the right uses 3.
			view.setTag(Integer.valueOf(1));
			mTitleBar.setLeft(view);
		}
	}
	
	/**
	 * 设置右边View并绑定事件
	 * 
	 * @param view
	 */
	public void setTitleRight(View view) {
		if (mTitleBar == null) {
			initTitleBar();
		}
		if (view != null) {
			view.setTag(Integer.valueOf(3));
			mTitleBar.setRight(view);
		}
	}

	/**
	 * 设置中间View并绑定事件
	 * 
	 * @param view
	 */
	public void setTitleMiddle(View view) {
		if (mTitleBar == null) {
			initTitleBar();
		}
		if (view != null) {
			view.setTag(Integer.valueOf(2));
			mTitleBar.setMiddle(view);
		}
	}

	/**
	 * Builds the standard refresh button for the right slot, registering the listener so its taps
	 * reach onClickRight.
	 */
	protected void addRightView() {
		refreshBtn = new Button(this);
		refreshBtn.setText(getString(R.string.refresh));
		refreshBtn.setTextSize(14);
		refreshBtn.setTextColor(Color.WHITE);
		refreshBtn.setGravity(Gravity.CENTER_VERTICAL);
		refreshBtn.setBackgroundResource(R.drawable.rightbutton_bg);
		mTitleBar.setBarClickListener(this);
		setTitleRight(refreshBtn);
	}

	protected void addMiddleView() {
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.logo_320);
		setTitleMiddle(image);
	}
}
