/*
 * Shows a static about screen whose title bar holds a back button and a centred title, relying on
 * the base class for the bar's layout and click handling.
 */
package com.sina.sinakandian;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sina.sinakandian.view.TitleBar;

public class AboutActivity extends CustomTitleActivity {

	private static final String TAG = "AboutActivity";
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Window features must be requested before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		// Runs after setContentView because initTitleBar looks up the bar inside the inflated
		// layout.
		initTitleBar();
		setTitleRight(null);
	}

	@Override
	protected void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.ct_about_title);
		// 添加标题栏左边返回按钮
		Button leftBtn = new Button(this);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setTextSize(14);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setBackgroundResource(R.drawable.backbutton_bg);
		setTitleLeft(leftBtn);

		// 添加标题栏中间文本视图
		TextView title = new TextView(this);
		title.setText(getString(R.string.about));
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);
		setTitleMiddle(title);

		// Registers this activity as the bar's listener, so the inherited onClickLeft, which
		// finishes the activity, receives the back tap.
		mTitleBar.setBarClickListener(this);
	}

}
