/*
 * Downloads an application update in the background and hands it to the system installer.
 * onStartCommand shows a notification, reads the download URL from the intent and queues a
 * DownLoadTask on the shared TaskController. onTaskFinished cancels the notification and stops the
 * service, and on HTTP 200 it opens the installer for the downloaded APK if the file exists.
 */
package com.sina.sinakandian;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.DownLoadTask;
import com.sina.sinakandian.control.ITaskListener;
import com.sina.sinakandian.control.TaskController;

import java.io.File;

import org.apache.http.HttpStatus;

public class UpdateService extends Service implements ITaskListener{

	private static final String TAG = "UpdateService";
	private static final boolean DEBUG = true;
	
	/**
	 * Created with the service on the main thread, so posted work shows toasts and starts
	 * activities there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * The string resource id doubles as the notification id, and the same value is used to show
	 * and cancel it.
	 */
	private static final int NOTIFICATION = R.string.update_notificatoin;
	
	private NotificationManager mNotificationManager;
	
	private String mUrl = "";
	
	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
	}
	
	@Override
	public void onDestroy() {
		mNotificationManager.cancel(R.string.update_notificatoin);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showNotification();
		
		mUrl = intent.getStringExtra("update_version");
		
		downloadUpdate();
		
		// If the process is killed, the system restarts the service with the same intent, which
		// starts the download again.
		return START_REDELIVER_INTENT;
	}
	
	public void onTaskFinished(int stateCode, ATask task, Object response) {
		if(task instanceof DownLoadTask){
			// The notification and the service end on every outcome of the download, success or
			// failure.
			mNotificationManager.cancel(R.string.update_notificatoin);
			stopSelf();
			if(stateCode == HttpStatus.SC_OK && mHandler != null){
				mHandler.post(new Runnable(){
					public void run() {
				
						// The APK is looked up by a fixed name in the controller's download
						// directory, and if it is absent nothing is installed.
						File file = new File(TaskController.getDownloadDirectory(getApplicationContext()), 
								"sinakandian_androidphone.apk");
						if(file.exists()){
							Toast.makeText(UpdateService.this, file.getAbsolutePath(), Toast.LENGTH_SHORT)
								.show();
							Intent intent = new Intent();     
		                //类似这样启动：执行的Intent.ACTION_VIEW   
		                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    intent.setAction(Intent.ACTION_VIEW);   
		                    //获取要启动的文件   
		                    Uri uri = Uri.fromFile(file); 
		                //设置.apk类型   
		                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
		                    getApplicationContext().startActivity(intent); 
						}
					}
				});
			}
		}
	}
	
	private void downloadUpdate(){
		
		DownLoadTask task = new DownLoadTask(mUrl, this);

		task.setListener(this);
		TaskController.getInstance(this).pushTask(task);
	}

	
	 private void showNotification() {
	        Notification notification = new Notification(R.drawable.icon, getString(R.string.down_load_kandian_version), 
	        		System.currentTimeMillis());

	        // The intent names no component, so the notification only informs and launches nothing
	        // in particular.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent()
	                 , 0);
	              
	        notification.setLatestEventInfo(this, getString(R.string.kandian_text), 
	        		getString(R.string.kandian_text), contentIntent);

	        mNotificationManager.notify(R.string.update_notificatoin, notification);
	    }
}
