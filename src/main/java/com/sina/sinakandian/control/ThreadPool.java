/*
 * Runs queued tasks on a small set of Worker threads, each holding its own HttpClient. addTask
 * drops duplicate URLs, then either hands the task to an idle worker, starts a new worker, or
 * queues it. A worker that finishes calls notifyFree and one whose wait expires calls
 * notifyTimeout; these either give it the next queued task, park it as idle, or tell it to exit.
 * The pool's synchronized methods guard the worker lists. mWorkingTaskQueue holds tasks that were
 * submitted but not yet started, and both the duplicate check and resetAllWorker rely on it.
 */
package com.sina.sinakandian.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ThreadPool {

	/**
	 * 最小线程数
	 */
	static final int MIN_SIZE = 2;

	/**
	 * 最大线程数
	 */
	static final int MAX_SIZE = 4;

	/**
	 * 最大的task
	 */
	static final int MAX_TASK_SIZE = 100;

	/**
	 * 空闲线程的等待时间，单位毫秒
	 */
	static final long IDLE_TIMEOUT = 60000;

	private static ThreadPool instance = null;

	private int mMinsize, mMaxsize;

	/**
	 * Workers that have been given a task.
	 */
	private LinkedList<Worker> mRunningPool = new LinkedList<ThreadPool.Worker>();

	/**
	 * Idle workers blocked in run, waiting for wakeup or for IDLE_TIMEOUT.
	 */
	private LinkedList<Worker> mWaitingPool = new LinkedList<ThreadPool.Worker>();

	/**
	 * Tasks waiting for a worker to free up, taken oldest first.
	 */
	private LinkedList<ATask> mTaskQueue = new LinkedList<ATask>();
	
	/**
	 * Tasks submitted but not yet picked up by a worker thread.
	 */
	private LinkedList<ATask> mWorkingTaskQueue = new LinkedList<ATask>();

	private Context mContext = null;

	private int mNextWorkerId = 0;

	private String mPoolName;

	/**
	 * 单例版，只需要提供一个context即可
	 * 
	 * @param aContext
	 * @return
	 */
	public static synchronized ThreadPool getInstance(Context aContext) {
		// The pool name is fixed. A non-null context replaces the stored one, which workers read
		// when they build their HTTP client.
		if (instance == null) {
			instance = new ThreadPool("PooledThread");
		}
		if (aContext != null) {
			instance.mContext = aContext;
		}

		return instance;
	}

	private ThreadPool(String name) {
		this(name, MIN_SIZE, MAX_SIZE);
	}

	private ThreadPool(String name, int minsize, int maxsize) {
		this.mPoolName = name;
		this.mMinsize = minsize;
		this.mMaxsize = maxsize;
	}

	/**
	 * 清掉全部的Task
	 */
	public synchronized void cancelAllTask() {
		// Pending tasks are dropped. Running tasks still finish but lose their listener unless
		// they are BACK_RUNNING_LEVEL, so their results go unreported.
		mTaskQueue.clear();

		// 设置全部的Task为end状态，
		Object wArray[] = mRunningPool.toArray();
		int size = wArray.length;
		for (int index = 0; index < size; index++) {
			Worker worker = (Worker) wArray[index];
			worker.releaseTask();
		}
		mWorkingTaskQueue.clear();
	}

	/**
	 * Workers are only flagged: a busy one finishes its current task and then exits in notifyFree,
	 * and an idle one exits when its wait ends in notifyTimeout. Tasks that were submitted but not
	 * started, including those in mTaskQueue, are submitted again. With the pools emptied, 6 such
	 * tasks start 4 new workers and queue the other 2, unless those 2 have high priority.
	 */
	public synchronized void resetAllWorker() {
		// Stop any new tasks from being processed
		Object[] wArray = mRunningPool.toArray();
		int size = wArray.length;
		for (int index = 0; index < size; index++) {
			Worker worker = (Worker) wArray[index];
			worker.setStopped(true);
		}

		wArray = mWaitingPool.toArray();
		size = wArray.length;
		for (int index = 0; index < size; index++) {
			Worker worker = (Worker) wArray[index];
			worker.setStopped(true);
		}

		// Clean up the Worker
		mTaskQueue.clear();
		mRunningPool.clear();
		mWaitingPool.clear();

		// 重新启动队列上的Task
		Object[] taskArray = mWorkingTaskQueue.toArray();
		mWorkingTaskQueue.clear();
		size = taskArray.length;
		for (int index = 0; index < size; index++) {
			ATask task = (ATask) taskArray[index];
			addTask(task);
		}
	}

	/**
	 * Like resetAllWorker, but it keeps mTaskQueue and resubmits nothing. Queued tasks wait until
	 * a later addTask starts a worker, which then drains them through notifyFree.
	 */
	public synchronized void releaseAllWorker() {
		// Stop any new tasks from being processed
		Object[] wArray = mRunningPool.toArray();
		int size = wArray.length;
		for (int index = 0; index < size; index++) {
			Worker worker = (Worker) wArray[index];
			worker.setStopped(true);
		}

		wArray = mWaitingPool.toArray();
		size = wArray.length;
		for (int index = 0; index < size; index++) {
			Worker worker = (Worker) wArray[index];
			worker.setStopped(true);
		}

		// Clean up the Worker
		mRunningPool.clear();
		mWaitingPool.clear();
		mWorkingTaskQueue.clear();
	}

	public synchronized void addTask(ATask task) {
		if (task == null) {
			return;
		}

		//防止任务重复添加到一个任务队列中,把后面的任务直接丢掉
		//添加监听者
		synchronized(mWorkingTaskQueue){
			// A new task with the same URL as one not yet started is dropped, and the waiting task
			// takes the newer listener, so only the latest caller is told. A new POST RequestTask
			// is never treated as a duplicate.
			Iterator<ATask> iter = mWorkingTaskQueue.iterator();
			while(iter.hasNext()){
				ATask item = iter.next();
				// 同一地址的POST(如截图)表单不同, 不是重复的任务
				if((item.getUrl()!=null)&&(task.getUrl() != null)
						&&(item.getUrl().equals(task.getUrl()))
						&&!(task instanceof RequestTask && "post".equals(((RequestTask) task).getParam(RequestTask.PARAM_REQ_METHOD)))){
					item.setListener(task.getListener());
					return;
				}
			}
			mWorkingTaskQueue.add(task);
		}
		

		// Worker choice, in order: an idle worker; else a new thread while fewer than mMaxsize (4)
		// exist; else a new thread anyway for BACK_RUNNING_LEVEL or HIGH_LEVEL; else the task
		// waits in mTaskQueue. For example, with 4 busy workers a high-priority task starts a
		// fifth, and when any worker finishes, notifyFree sees 5 > 4 and lets it exit.
		Worker worker = null;

		if (!mWaitingPool.isEmpty()) {
			worker = mWaitingPool.removeFirst();

		} else {

			int size = mWaitingPool.size() + mRunningPool.size();
			if (size < mMaxsize) {
				worker = new Worker(mPoolName + "-" + (++mNextWorkerId));
				worker.start();
			} else {
				// allow the task queue to become bigger than MAX_TASK_SIZE
				if ((task.getPriority() == ATask.BACK_RUNNING_LEVEL)
						|| (task.getPriority() == ATask.HIGH_LEVEL)) {
					// 优先级别高，任务多的情况下也新建一个线程
					worker = new Worker(mPoolName + "-" + (++mNextWorkerId));
					worker.start();
				} else {
					mTaskQueue.addLast(task);
				}
			}
		}

		if (worker != null) {
			worker.wakeup(task);
			mRunningPool.addLast(worker);
		}
	}

	synchronized boolean notifyTimeout(Worker worker) {
		// A non-null runner means wakeup assigned a task after the worker's own check, so the
		// worker keeps going and picks it up.
		if (worker.runner == null) {
			if (worker.isStopped()) {
				mWaitingPool.remove(worker); 
				return true;
			}

			// An idle worker whose wait expired takes the oldest queued task. With none queued, it
			// leaves the idle list and exits after IDLE_TIMEOUT (60 s) without work.
			if (mTaskQueue.size() > 0) {
				ATask task = mTaskQueue.removeFirst();
				if (task != null) {
					worker.wakeup(task);
					// the worker shouldn't in the waitingPool
					mWaitingPool.remove(worker);

					mRunningPool.addLast(worker);
					return false;
				}
			}
			mWaitingPool.remove(worker);
			return true;
		}
		return false;
	}

	/**
	 * A work thread is free.
	 * 
	 * @param worker
	 * @return true: worker can exit false: worker continue
	 */
	synchronized boolean notifyFree(Worker worker) {
		// A stopped worker leaves and exits. Otherwise, while the pool is within mMaxsize, the
		// worker takes the oldest queued task or moves to the idle list; above that size the
		// worker is removed and exits, shrinking the pool back.
		if (worker.isStopped()) {

			mRunningPool.remove(worker);
			return true;
		}

		int size = mWaitingPool.size() + mRunningPool.size();

		if (size <= mMaxsize) {
			while (mTaskQueue.size() > 0) {
				// find the first runnable task
				ATask task = mTaskQueue.removeFirst();
				if (task != null) {
					worker.wakeup(task);
					return false;
				}
			}
			if (mTaskQueue.size() == 0) {
				mRunningPool.remove(worker);
				mWaitingPool.addLast(worker);
			}
			return false;
		} else {
			mRunningPool.remove(worker); 
			return true;
		}
	}

	class Worker extends Thread {

		/**
		 * Task for this worker, set by wakeup under the worker's lock and cleared by run when the
		 * task ends; null means idle.
		 */
		ATask runner;
		
		private HttpClient mHttpClient = null;

		/**
		 * Set by the pool's reset and release methods and checked only in notifyFree and
		 * notifyTimeout, so a busy worker finishes its task first.
		 */
		private boolean isStopped = false;

		public Worker(String name) {
			super(name);
			runner = null;
		}

		public boolean isStopped() {
			return this.isStopped;
		}

		public void setStopped(boolean isStopped) {
			this.isStopped = isStopped;
		}

		/**
		 * Called under the pool lock by cancelAllTask; a task that reads its listener after this
		 * sees null.
		 */
		public synchronized void releaseTask() {
			if (runner != null) {
				// 返回空,让任务运行结束,但是不收主动取消的通知.
				if (runner.getPriority() != ATask.BACK_RUNNING_LEVEL) {
					runner.setListener(null);
				}
			}
		}

		public HttpClient getHttpClient() {
			return mHttpClient;
		}

		public void resetHttpClient() {
			// Any failure in building the client or reading the APN, such as a denied provider
			// query, is ignored, leaving the client as far as it was built, possibly without a
			// proxy.
			try {

				// 超时设置
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Connect timeout of 10 s and socket read timeout of 20 s, applied to every
				// request made through this worker's client.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);

				if (mHttpClient != null) {
					// Rebuilding first shuts down the old client's connection manager so that its
					// connections are closed.
					mHttpClient.getConnectionManager().shutdown();
				}
				mHttpClient = new DefaultHttpClient(httpParameters);

				// 代理设置
				WifiManager wm = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				// Only while the Wi-Fi radio is off, the preferred APN's proxy host and port from
				// the telephony provider become the default proxy. A missing or non-numeric port
				// falls back to 80, and a blank host leaves no proxy.
				if (!wm.isWifiEnabled()) {

					final String PROXY_NAME = "proxy";
					final String PROXY_PORT = "port";

					Uri uri = Uri.parse("content://telephony/carriers/preferapn");
					Cursor mCursor = mContext.getContentResolver().query(uri,
							null, null, null, null);

					if (mCursor != null && mCursor.moveToFirst()) {
						String proxyStr = mCursor.getString(mCursor
								.getColumnIndex(PROXY_NAME));
						String portStr = mCursor.getString(mCursor
								.getColumnIndex(PROXY_PORT));

						int port = 80;
						if (portStr != null && portStr.trim().length() > 0) {
							try {
								port = Integer.parseInt(portStr);
							} catch (NumberFormatException e) {
							}
						}

						if (proxyStr != null && proxyStr.trim().length() > 0) {
							HttpHost proxy = new HttpHost(proxyStr, port);
							mHttpClient.getParams().setParameter(
									ConnRoutePNames.DEFAULT_PROXY, proxy);
						}
					}
					if (mCursor != null) {
						mCursor.close();
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Holding the worker's lock ties this to the wait in run: if wakeup comes first, runner is
		 * already set and run skips the wait, so the signal is not lost.
		 */
		synchronized void wakeup(ATask task) {
			runner = task;
			notify();
		}

		public void run() {
			// One client per thread, built once and reused for every task this worker runs.
			resetHttpClient();
			while (true) {
				synchronized (this) {
					if (runner == null) {
						try {
							// Wakes on wakeup's notify or after IDLE_TIMEOUT. An interrupt removes
							// the worker from the idle list and then falls through as a timeout.
							wait(IDLE_TIMEOUT);
						} catch (InterruptedException e) {
							mWaitingPool.remove(this);
						}
					}
				}

				if (runner != null) {

					try {
						
						synchronized(mWorkingTaskQueue){
							// The task is removed before it runs, so from here on addTask no
							// longer treats a same-URL task as a duplicate and resetAllWorker will
							// not resubmit it.
							mWorkingTaskQueue.remove(runner);
						}
						runner.run(mHttpClient);
						
					} catch (Throwable e) {
						// On a thrown error the worker carries on if the pool still wants it.
						// Otherwise it shuts down its client and exits quietly.
						runner = null;
						if (!notifyFree(this)) {
							continue;
						}
						if (mHttpClient != null) {
							mHttpClient.getConnectionManager().shutdown();
						}
						return;
					}
					runner = null;
					// false means the worker was given another task or parked as idle, so it
					// loops; true means it shuts its client down and ends the thread.
					if (!notifyFree(this))
						continue;
					else if (mHttpClient != null) {
						mHttpClient.getConnectionManager().shutdown();
					}
					break;
				} else {
					// Same contract for a wait that ended without a task.
					if (!notifyTimeout(this))
						continue;
					else {
						if (mHttpClient != null) {
							mHttpClient.getConnectionManager().shutdown();
						}
						break;
					}
				}
			}
		}
	}
}
