/*
 * Hosts five activity tabs that a bottom RadioGroup switches, matching buttons to tabs by their
 * position rather than by id. Destroying the screen starts ClearService.
 */
package com.sina.sinakandian;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * 主界面: 底部五个按钮切换五个标签页, 退出时启动缓存清理服务.
 */
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "MainTabActivity";

	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		mTabHost = getTabHost();
		// The order of the addTab calls sets the tab indices, and it must match the order of the
		// buttons in main_radio.
		addTab("recent_look", RecentLookActivity.class);
		addTab("hot_play", HotPlayActivity.class);
		addTab("send_weibo", SendKandianActivity.class);
		addTab("program_list", ProgramListActivity.class);
		addTab("more", MoreActivity.class);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_radio);
		// 没有id的按钮在布局里设为选中, RadioGroup并不知道, 这里选中第一个
		group.check(group.getChildAt(0).getId());
		group.setOnCheckedChangeListener(this);
	}

	private void addTab(String tag, Class<?> cls) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag)
				.setContent(new Intent(this, cls)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 按钮没有id, 按被选中按钮的位置切换标签页
		mTabHost.setCurrentTab(group.indexOfChild(group.findViewById(checkedId)));
	}

	@Override
	public void onDestroy() {
		// The service is started before super.onDestroy runs.
		startService(new Intent(this, ClearService.class));
		super.onDestroy();
	}
}
