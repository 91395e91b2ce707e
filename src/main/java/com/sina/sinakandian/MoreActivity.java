/*
 * Shows the "more" settings screen: a three-row menu, a persisted checkbox setting and a logout
 * button. Each menu row either opens another screen or, for the update row, pushes a version-check
 * request to the shared TaskController. The result comes back through onTaskFinished on a worker
 * thread and is posted to the UI thread through mHandler, which must be created in init before any
 * request is sent. Logging out clears caches and the stored user on a background thread while the
 * login screen opens at once with the old account name.
 */
package com.sina.sinakandian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.data.VersionData;
import com.sina.sinakandian.parser.VersionDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.TitleBar;
import com.sina.sinakandian.view.adapter.MoreListAdapter;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;

public class MoreActivity extends CustomTitleActivity implements ITaskListener{
    private static final String TAG = "MoreActivity";

	private TaskController mTaskController;
	
	private LayoutInflater mInflater;
	
	private String mActivityID;
	
	private ListView mList;
	private MoreListAdapter mAdapter;
	
	private Button mLogoutBtn;
	
	private CheckBox mCheckBox;
		
	/**
	 * Read once in onCreate; its uid and gsid sign the update request, and its user name is kept
	 * in mUserAccount for the logout handoff.
	 */
	private LogInUser mLoginUser;
	
	private String mUserAccount;
	
	/**
	 * Created on the UI thread in init, so runnables posted from task callbacks run on the UI
	 * thread where dialogs and toasts are allowed.
	 */
	private Handler mHandler;
	
	private RequestTask mTask;
	
	/**
	 * Holds the last parsed version reply, so the update dialog's OK handler can still read its
	 * download link after the callback returns.
	 */
	private VersionData mVersion = null;

	/**
	 * Requests no title bar before setContentView, because Android rejects window feature requests
	 * made after content is set; the views are then looked up before init so their listeners can
	 * be attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.more);
        mTaskController = TaskController.getInstance(this);
        mActivityID = String.valueOf(hashCode());
        mLoginUser = Util.getUser(MoreActivity.this);
        mUserAccount = mLoginUser.getUserName();
        
        mList = (ListView)findViewById(R.id.more_list);
        mLogoutBtn = (Button)findViewById(R.id.logout_btn);
        mCheckBox = (CheckBox)findViewById(R.id.checkbox);
        init();
        initTitleBar();
        setTitleRight(null);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Wires the menu list, the logout button and the checkbox; also creates mHandler, which
	 * onTaskFinished checks before posting.
	 */
	private void init(){
		mHandler = new Handler();
		mAdapter = new MoreListAdapter(MoreActivity.this);
        mList.setAdapter(mAdapter);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent;
				// Maps the row position to an action: 0 opens the subscription screen, 1 the about
				// screen, 2 starts a version check; any other position does nothing.
				switch(position){
				case 0:// subcribe program
					intent = new Intent(getApplicationContext(),
							SubcribeContentActivity.class);
					startActivity(intent);
					break;
				case 1: // About
					intent = new Intent(getApplicationContext(),
							AboutActivity.class);
					startActivity(intent);
					break;
				case 2: // update
					// Builds a request signature from the user's uid and a fixed key, then sends
					// it with the session gsid to build the version-check URL.
					String sign = Util.generateSfromUid(mLoginUser.getUid(),
							"YOUR_OUTER_KEY");
					String gsid = mLoginUser.getGsid(); 
					requestNewVersionFromNetwork(sign, gsid);
					break;
				}
			}
        	
        });
        
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlert();
			}
        	
        });
        
        // The stored value is applied before the listener is attached, so restoring the saved
        // state does not trigger a save of the same value.
        mCheckBox.setChecked(Util.getSetting(MoreActivity.this));
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Util.saveSetting(getApplicationContext(), isChecked);
			}
        	
        });
	}
	
	/**
	 * Asks for confirmation before logging out; Cancel only closes the dialog, OK starts cleanup
	 * and opens the login screen.
	 */
	private void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getApplicationContext().getString(R.string.logout_dialog_title))
			.setCancelable(true).setPositiveButton(getApplicationContext().getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cleanup runs off the UI thread: stop workers, drop bitmap caches,
							// delete the cached data files, delete the stored user, and reset the
							// checkbox setting to true.
							Thread mThread = new Thread(
									new Runnable(){
										@Override
										public void run() {
											mTaskController.releaseAllWorker();
											mTaskController.releaseBitmapCacheAll();
											deleteCacheFile();
											Util.deleteUser(MoreActivity.this);
											Util.saveSetting(getApplicationContext(), true);
										}
							});
							mThread.start();
							// The login screen starts right away without waiting for the cleanup
							// thread, and gets the previous account name as the "account" extra.
							Intent intent = new Intent(MoreActivity.this,LoginActivity.class);
							intent.putExtra("account", mUserAccount);
							startActivity(intent);
						}

					}).setNegativeButton(getApplicationContext().getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		builder.show();
	}
	
	/**
	 * Creates a GET request of the new-version type with this activity as both context and
	 * listener, parsed by VersionDataParser. If building the URL throws an encoding error, the
	 * trace is printed and the task is still pushed.
	 */
	private void requestNewVersionFromNetwork(String sign, String gsid) {
		mTask = new RequestTask(ATask.REQ_TYPE_GET_NEW_VERSION, MoreActivity.this, MoreActivity.this);
		mTask.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		VersionDataParser parser = new VersionDataParser();
		mTask.setParse(parser);
		try {
			mTask.setUrl(Util.generateNewVersionURL(sign, gsid));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mTaskController.pushTask(mTask);
		
	}
	
	/**
	 * Removes the three cached data files written by other screens, including the category cache
	 * that ProgramListActivity reads at startup.
	 */
	private void deleteCacheFile() {
		Util.deleteDataFile(this, "category.dat");
		Util.deleteDataFile(this, "hotplay.dat");
		Util.deleteDataFile(this, "recentlook.dat");
	}

	@Override
	protected void initTitleBar() {
		mTitleBar = (TitleBar)findViewById(R.id.ct_more_title);
		addMiddleView();
	}

	/**
	 * Called by the task system, possibly off the UI thread, so all work is posted to mHandler;
	 * nothing happens if init has not run yet.
	 */
	@Override
	public void onTaskFinished(final int stateCode, final ATask task, final Object result) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    // Any status other than HTTP 200 shows only the network-error toast, whatever
                    // the result object holds.
                    if (stateCode == HttpStatus.SC_OK) {
                        if (task instanceof RequestTask) {
                        	mVersion = (VersionData)result;
                            // A null reply or a null version string shows nothing. A version equal
                            // to the hard-coded string compared here, or an empty one, shows the
                            // no-new-version toast; any other value opens the update dialog with
                            // the version, description and changelog.
                            if (mVersion != null && mVersion.getVersion() != null) {
                            	// has a new version
                            	if (!mVersion.getVersion().equals("1.2.0") &&
                            			!mVersion.getVersion().equals("")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
                                    builder.setTitle(getApplicationContext().getString(R.string.update_version_dialog_title))
                                            .setMessage(
                                                    getApplicationContext().getString(R.string.version)
                                                    + mVersion.getVersion()
                                                    + "\n"
                                                    + mVersion.getDesc()
                                                    + "\n"
                                                    + getApplicationContext().getString(
                                                            R.string.update_time)
                                                    + mVersion.getChangelog())
                                            .setCancelable(true).setPositiveButton
                                            	(getApplicationContext().getString(R.string.dialog_ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                        	// The download needs an SD card; with one,
                                                        	// UpdateService is started with the download link as
                                                        	// "update_version", otherwise a no-SD-card toast is
                                                        	// shown.
                                                        	if (TaskController.hadSDCard(getApplicationContext())) {
                                                        		Intent intent = new Intent();
                                                                intent.putExtra("update_version",
                                                                        mVersion.getDownload());
                                                                intent.setClass(
                                                                        getApplicationContext(),
                                                                        UpdateService.class);
                                                                startService(intent);
															} else {
																Toast.makeText(getApplicationContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
															}
                                                        }

                                                    })
                                            .setNegativeButton
                                            	(getApplicationContext().getString(R.string.dialog_cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    builder.show();
								} else {
									Toast.makeText(getApplicationContext(), 
											R.string.update_no_new_version, Toast.LENGTH_SHORT).show();
								}
                            }
                        }
                    } else {
                    	Toast.makeText(getApplicationContext(), 
								R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    
                }
            });
        }
	}

}
