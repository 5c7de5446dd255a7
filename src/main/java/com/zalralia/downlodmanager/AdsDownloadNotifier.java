/*
 * Keeps one process-wide notifier that stores download-state listeners and task listeners and
 * passes state changes to the state listeners. Callers get it through getInstance, register
 * listeners with the add methods, and report a change with notifyStateChange. That call posts a
 * StateNotifyTask to the handler from HandlerUtils. The task reads the package-private
 * stateListeners list under that list's lock, so registration and delivery never touch the list at
 * the same time.
 */
package com.zalralia.downlodmanager;

import android.content.Context;

import com.welledex.utils.HandlerUtils;
import com.zalralia.http.TaskListener;

import java.util.ArrayList;

public final class AdsDownloadNotifier
{
	/**
	 * Holds the application context taken in getInstance, not the caller's own context.
	 */
	private Context context;
	/**
	 * Set by the first getInstance call and never cleared.
	 */
	private static AdsDownloadNotifier instance = null;
	private final ArrayList<TaskListener> taskListeners;
	/**
	 * Package-private so StateNotifyTask can lock and iterate it; every access locks the list
	 * itself.
	 */
	final ArrayList<DownloadStateListener> stateListeners;

	private AdsDownloadNotifier(Context context)
	{
		this.context = context;
		this.stateListeners = new ArrayList<DownloadStateListener>();
		this.taskListeners = new ArrayList<TaskListener>();
	}

	/**
	 * Locks the class so that two first calls cannot build two instances; only the first caller's
	 * context is used, and later contexts are ignored.
	 */
	public static synchronized AdsDownloadNotifier getInstance(Context context)
	{
		if (instance == null) {
			instance = new AdsDownloadNotifier(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Ignores null listeners and ones already present by equals, so a listener added twice is
	 * stored once.
	 */
	public final void addTaskListener(TaskListener listener) {
		if (listener != null)
			synchronized (this.taskListeners) {
				if (!this.taskListeners.contains(listener))
					this.taskListeners.add(listener);
			}
	}

	public final void addStateListener(DownloadStateListener listener)
	{
		if (listener != null)
			synchronized (this.stateListeners) {
				if (!this.stateListeners.contains(listener))
					this.stateListeners.add(listener);
			}
	}

	/**
	 * Returns at once; listeners run later on the handler's thread, each getting this appKey and
	 * state.
	 */
	public final void notifyStateChange(String appKey, DownloadState state)
	{
		HandlerUtils.getHandler().post(new StateNotifyTask(this, appKey, state));
	}
}
