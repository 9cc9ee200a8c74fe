package com.melnoto.runtime.util;

import android.os.Handler;

/**
 * Repeats the listener on the Handler's thread; new Handler() binds to the looper of the
 * constructing thread.
 */
public class QhTimerTaskMgr {
	/**
	 * 所需实现的定时任务接口，需自行实现操作
	 *
	 */
	public interface IQhTimerTaskListener {
		void executeTimerTask();
	}

	private boolean isRunning = false;
	/**
	 * Default of 120000 ms, replaced by the constructor.
	 */
	private int interval = 2 * 60 * 1000;
	private Handler handler = new Handler();
	private IQhTimerTaskListener listener = null;

	/**
	 * 
	 * @param listener 所需实现的定时任务接口
	 * @param interval 间隔时间（Ms）
	 */
	public QhTimerTaskMgr(IQhTimerTaskListener listener, int interval) {
		this.listener = listener;
		this.interval = interval;
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			listener.executeTimerTask();

			// The listener runs first, and the next run is posted only while still running.
			if (isRunning) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public int getInterval() {
		return interval;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public void start() {
		if (!isRunning) {
			// Runs once at once; does nothing if already running. A removal still pending from
			// stop() and a run queued before it are dropped, so they cannot end or double this run.
			handler.removeCallbacksAndMessages(null);
			handler.post(runnable);
			isRunning = true;
		}
	}

	/**
	 * 启动定时任务
	 * 
	 * @param isImmediate
	 *            true:是否立刻执行一次
	 */
	public void start(boolean isImmediate) {
		// As in start(), what stop() left pending is dropped first.
		handler.removeCallbacksAndMessages(null);
		if (isImmediate) {
			handler.post(runnable);
		} else {
			handler.postDelayed(runnable, interval);
		}
		isRunning = true;
	}
	
	public void stop() {
		if (isRunning) {
			// A run that is already queued may still fire within the interval, but it does not
			// reschedule because isRunning is false.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(runnable);
				}
			}, interval);
			isRunning = false;
		}
	}

	// 不论当前状态如何，立即移除待执行的定时任务
	public void stopNow() {
		handler.removeCallbacks(runnable);
		isRunning = false;
	}
}
