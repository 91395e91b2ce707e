/*
 * Performs background cleanup started through startService. On a worker thread it trims the task
 * controller's cache directory down to 100 eligible files. It then releases the controller's
 * worker threads and in-memory bitmaps and stops itself.
 */
package com.sina.sinakandian;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sina.sinakandian.control.TaskController;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 服务提供在内存清理过程中的后台运行
 *
 */
public class ClearService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service works only through onStart.
		return null;
	}
	
	/**
	 * 启动内存清理任务
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		clearTask();
	}

	/**
	 * 清理缓存目录中超过100个的临时文件(不含.apk, .dat和tv文件)
	 */
	private void clearTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = TaskController
						.getCacheFilesDirectory(ClearService.this);
				File[] tempFiles = dir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						// A file is left out of the deletion candidates if its name contains
						// ".apk", ".dat" or "tv" anywhere.
						if (!filename.contains(".apk") && !filename.contains(".dat")&& !filename.contains("tv")) {
							return true;
						} else {
							return false;
						}
					}
				});
				if (tempFiles != null) {
					int size = tempFiles.length;
					// With 130 candidates, indices 0 to 29 are deleted, leaving 100. Which files
					// those are depends on the order listFiles returns them in, which is
					// unspecified.
					if (size > 100) {
						for (int iIndex = 0; iIndex < size
								- 100; iIndex++) {
							tempFiles[iIndex].delete();
						}
					}
					TaskController taskController = TaskController.getInstance(ClearService.this);
					taskController.releaseAllWorker(); // 释放所有工作线程
					taskController.releaseBitmapCacheAll(); // 释放内存图片
	                stopSelf();
				}
			}
		}).start();
	}
}
