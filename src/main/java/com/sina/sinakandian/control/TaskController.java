/*
 * Gives screens a single entry point to queue tasks on ThreadPool, to fetch images through the
 * ImageViewUtils cache, and to locate storage folders. getInstance binds the singleton to the
 * newest non-null context and re-fetches both helpers from it, so later calls work against that
 * context. The static directory getters resolve a folder once and keep it for the life of the
 * process.
 */
package com.sina.sinakandian.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sina.sinakandian.util.XAuth;

import java.io.File;
import java.util.Vector;

public final class TaskController {
	private static TaskController instance = null;

	/**
	 * Shared XAuth instance, created with all four constructor arguments null.
	 */
	public static XAuth xauth = new XAuth(null, null, null, null);
	private Context mContext = null;

	private static File mTempFilesDirectory = null;
	private static File mDownloadDirectory = null;
	private static File mOffLineDirectory = null;

	/**
	 * 单例版
	 * 
	 * @return
	 */
	public static synchronized TaskController getInstance(Context aContext) {
		// The first call creates the instance even with a null context. Every call with a non-null
		// context rebinds the context, the image helper and the pool.
		if (instance == null) {
			instance = new TaskController();
			instance.mContext = aContext;
			instance.mImageViewUtils = ImageViewUtils.getInstance(aContext);
			instance.mThreadPool = ThreadPool.getInstance(aContext);
		}

		if (aContext != null) {
			instance.mContext = aContext;
			instance.mImageViewUtils = ImageViewUtils.getInstance(aContext);
			instance.mThreadPool = ThreadPool.getInstance(aContext);
		}

		return instance;
	}

	private ImageViewUtils mImageViewUtils = null;

	private ThreadPool mThreadPool = null;

	private TaskController() {
		super();
	}

	/**
	 * 添加一个Task
	 * 
	 * @param task
	 */
	public void pushTask(ATask task) {
		if (task == null) {
			return;
		}

		mThreadPool.addTask(task);
	}

	/**
	 * 释放所有的Worker
	 */
	public void releaseAllWorker() {
		mThreadPool.releaseAllWorker();
	}

	/**
	 * 重置所有的Worker，并重新添加正在执行的Task
	 */
	public void resetAllWorker() {
		mThreadPool.resetAllWorker();
	}

	/**
	 * 移除所有的Task
	 */
	public void popAllTask() {
		mThreadPool.cancelAllTask();
	}

	/**
	 * 获得Image资源，缓存中没有时添加下载任务
	 * 
	 * @param imageTask
	 * @return
	 */
	public Bitmap getBitmapResource(GetImageTask imageTask) {
		if (imageTask == null) {
			return null;
		}

		// A cached bitmap is returned at once. On a miss the task is queued on the pool and null
		// is returned.
		Bitmap bm = mImageViewUtils.loadImageResource(imageTask);
		if (bm == null) {
			mThreadPool.addTask(imageTask);
		}
		return bm;
	}

	/**
	 * 释放掉所有的image资源
	 */
	public void releaseBitmapCacheAll() {
		mImageViewUtils.clearCache();
	}

	/**
	 * 释放掉部分的image资源
	 * 
	 * @param needToClear
	 */
	public void releaseBitmapCache(Vector<String> needToClear) {
		mImageViewUtils.clearCache(needToClear);
	}

	/**
	 * 根据url释放掉不需要的内存
	 */
	public void releaseBitmapCache(String needToClear) {
		mImageViewUtils.clearCache(needToClear);
	}

	/**
	 * 获取缓存文件目录
	 */
	public static File getCacheFilesDirectory(Context aContext) {
		// Resolved only once: a null context on the first call returns null and leaves the folder
		// unresolved, and a later unmount does not change a folder already chosen. With a mounted
		// card the folder is "/SinaKandian" under the external root; if it cannot be created, the
		// app's private cache directory is used instead.
		if (mTempFilesDirectory == null && aContext != null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File file = Environment.getExternalStorageDirectory();
				String fileName = file.getAbsolutePath();
				fileName = fileName + "/SinaKandian";
				mTempFilesDirectory = new File(fileName);
				if (!mTempFilesDirectory.exists()) {
					boolean created = mTempFilesDirectory.mkdir();
					if (!created) {
						mTempFilesDirectory = aContext.getCacheDir();
					}
				}
			} else {
				mTempFilesDirectory = aContext.getCacheDir();
			}
		}
		return mTempFilesDirectory;
	}

	/**
	 * 获取下载目录
	 */
	public static File getDownloadDirectory(Context aContext) {
		// Uses the same folder as the cache getter when the card is mounted. Without a card, or if
		// mkdir fails, the system download cache directory is used.
		if (mDownloadDirectory == null && aContext != null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File file = Environment.getExternalStorageDirectory();
				String fileName = file.getAbsolutePath();
				fileName = fileName + "/SinaKandian";
				mDownloadDirectory = new File(fileName);
				if (!mDownloadDirectory.exists()) {
					boolean created = mDownloadDirectory.mkdir();
					if (!created) {
						mDownloadDirectory = Environment
								.getDownloadCacheDirectory();
					}
				}
			} else {
				mDownloadDirectory = Environment.getDownloadCacheDirectory();
			}
		}
		return mDownloadDirectory;
	}

	/**
	 * 获取离线目录,没有SDCard时返回null
	 */
	public static File getOffLineDirectory() {
		// Stays null while no card is mounted, so each call retries. The mkdir result is ignored,
		// so the returned folder may not exist.
		if (mOffLineDirectory == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File file = Environment.getExternalStorageDirectory();
				String fileName = file.getAbsolutePath();
				fileName = fileName + "/SinaKandian";
				mOffLineDirectory = new File(fileName);
				if (!mOffLineDirectory.exists()) {
					mOffLineDirectory.mkdir();
				}
			}
		}
		return mOffLineDirectory;
	}

	/**
	 *判断有没有SDCard
	 * @param aContext
	 * @return
	 */
	public static boolean hadSDCard(Context aContext) {
		// True only for MEDIA_MOUNTED; a read-only mount counts as no card.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}else{
			return false;
		}
	}
}
