/*
 * Acts as the single process-wide entry point for HTTP tasks. It owns one HttpTaskExecutor and is
 * that executor's listener, forwarding each callback to the task's own HttpCallback along with
 * requestId and aid. init prepares the response cache and starts the executor, and execute hands
 * tasks to submit. It also stamps start and end times on each task so the elapsed time can be
 * logged.
 */
package com.zalralia.http;

import android.content.Context;

import com.zalralia.http.cache.HttpResponseCache;
import com.welledex.utils.ApsLog;

/**
 * 网络访问任务管理，负责分发和管理应用程序的请求任务
 * TaskManager使用init方法初始化基本环境.
 */
public final class TaskManager implements TaskListener {
	private final HttpTaskExecutor executor = new HttpTaskExecutor(this);
	private static TaskManager instance;

	private TaskManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * 此方法实现任务管理器的初始化,并且中之前操作的状态,
	 * 需要通信等都必须从此方法中开始通信管理器.
	 *
	 * @param ctx 系统全局上下文
	 */
	public final void init(Context ctx) {
		// Tasks make no network calls until this runs, because start() sets the flag executeTask
		// requires.
		HttpResponseCache.init(ctx);
		// Runs after the cache is set up, so the first network task already finds the cache ready.
		executor.start();
	}

	/**
	 * 监测到了一个任务被启动
	 *
	 * @param task 需要启动的任务
	 */
	@Override
	public final void onTaskStart(BaseNetTask task) {
		// Stamped before the cache lookup, so the logged cost of a cache hit includes only the
		// cache read.
		task.setStartTime(System.currentTimeMillis());
		HttpCallback httpCallback = task.getCallback();
		if (httpCallback != null) {
			httpCallback.onStart(task.requestId, task.aid);
		}
	}

	@Override
	public final void onTaskError(BaseNetTask task, HttpError error) {
		HttpCallback httpCallback = task.getCallback();
		if (httpCallback != null) {
			httpCallback.onError(task.requestId, error, task.aid);
		}
	}

	@Override
	public final void onTaskStateChanged(BaseNetTask task, boolean isSuccess) {
		// The end time is set for both outcomes. A false result only logs here, because the error
		// itself reaches the callback through onTaskError.
		task.setEndTime(System.currentTimeMillis());
		ApsLog.logDebug("HttpTaskManager", "task <<"
				+ task.getUrl() + " >> cost time:" + (task.getEndTime() - task.getStartTime())
				+ " result:" + isSuccess);
		HttpCallback httpCallback = task.getCallback();
		if (httpCallback != null && isSuccess) {
			httpCallback.onFinish(task.requestId, task.aid);
		}
	}

	@Override
	public final void onTaskData(BaseNetTask task, byte[] buffer, int len) {
		HttpCallback httpCallback = task.getCallback();
		if (httpCallback != null) {
			// The executor reuses the same buffer for the next chunk and only the first len bytes
			// are valid, so the callback must copy whatever it keeps.
			httpCallback.onData(buffer, len);
		}
	}

	/**
	 * 发送一个http请求任务
	 *
	 * @param task 任务
	 */
	public final void execute(BaseNetTask task) {
		// Propagates IllegalStateException from submit when the task is already running or
		// finished.
		executor.submit(task);
	}
}
