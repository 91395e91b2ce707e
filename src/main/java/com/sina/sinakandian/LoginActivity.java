/*
 * Goes straight to the main tabs when a saved user has a uid and no account extra was passed;
 * otherwise it shows a login form. login checks the input and the connection, then pushes a POST
 * task whose LoginParser result comes back in onTaskFinished. That callback posts its work to
 * mHandler and turns the button back on. It then either saves the user under the typed account
 * name and opens the tabs, or shows an error toast.
 */
package com.sina.sinakandian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.ErrorMessage;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.parser.LoginParser;
import com.sina.sinakandian.util.TextUtils;
import com.sina.sinakandian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录界面: 已保存用户时直接进入主界面, 否则输入帐号和密码登录.
 */
public class LoginActivity extends Activity implements ITaskListener {
	private static final String TAG = "LoginActivity";

	private EditText mAccountEdit;
	private EditText mPswEdit;
	private Button mLoginBtn;
	private View mLoadingView;
	private Handler mHandler;
	/**
	 * The trimmed account from the last attempt; it is stored on the user saved after a successful
	 * login.
	 */
	private String mAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String account = getIntent().getStringExtra("account");
		// 注销后带着帐号回到这里, 此时不自动登录
		if (account == null && !TextUtils.isEmpty(Util.getUser(this).getUid())) {
			openMainTabs();
			// Returning here skips setContentView, so the view fields stay unset; openMainTabs has
			// already finished this screen.
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		mHandler = new Handler();
		mAccountEdit = (EditText) findViewById(R.id.user_account);
		mPswEdit = (EditText) findViewById(R.id.user_psw);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoadingView = findViewById(R.id.login_loading);
		if (account != null) {
			mAccountEdit.setText(account);
		}
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed but the password is kept as typed, so spaces in a password are
		// sent as they are.
		mAccount = mAccountEdit.getText().toString().trim();
		String psw = mPswEdit.getText().toString();
		// If either field is empty, a toast is shown and nothing is sent.
		if (mAccount.equals("") || psw.equals("")) {
			Toast.makeText(this, R.string.login_input_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Util.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_error_no_connection, Toast.LENGTH_SHORT).show();
			return;
		}
		mLoadingView.setVisibility(View.VISIBLE);
		// The button is disabled while a request is out so a second tap cannot push another login;
		// onTaskFinished enables it again whatever the outcome.
		mLoginBtn.setEnabled(false);
		RequestTask task = new RequestTask(ATask.REQ_TYPE_GET_LOG_IN, this, this);
		task.addParameter(RequestTask.PARAM_REQ_METHOD, "post");
		task.setParse(new LoginParser());
		task.setUrl("https://api.weibo.cn/2/account/login");
		List<NameValuePair> entity = new ArrayList<NameValuePair>();
		entity.add(new BasicNameValuePair("account", mAccount));
		entity.add(new BasicNameValuePair("password", psw));
		// The credentials go as form pairs under a task parameter, not in the URL.
		task.addParameter(RequestTask.PARAM_POST_LOG_IN_ENTITY, entity);
		TaskController.getInstance(this).pushTask(task);
	}

	private void openMainTabs() {
		// 注销后再次登录时清掉旧的主界面
		startActivity(new Intent(this, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// finish removes the login screen, so pressing back from the tabs does not return here.
		finish();
	}

	@Override
	public void onTaskFinished(final int statusCode, ATask task, final Object returnObj) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				mLoginBtn.setEnabled(true);
				// The outcome follows the type of the parsed result: a LogInUser means success, an
				// ErrorMessage at HTTP 200 means the login was rejected, and anything else,
				// including a status other than 200, counts as a network error.
				if (statusCode == HttpStatus.SC_OK && returnObj instanceof LogInUser) {
					LogInUser user = (LogInUser) returnObj;
					// The parsed user does not carry the account name, so the typed one is stored
					// with it.
					user.setUserName(mAccount);
					Util.saveUser(getApplicationContext(), user);
					openMainTabs();
				} else if (statusCode == HttpStatus.SC_OK && returnObj instanceof ErrorMessage) {
					Toast.makeText(getApplicationContext(), R.string.account_or_password_error,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
