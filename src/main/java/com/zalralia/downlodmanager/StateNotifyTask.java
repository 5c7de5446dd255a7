/*
 * Runnable that AdsDownloadNotifier.notifyStateChange posts to a handler. When run, it logs the
 * change and calls onStateChanged on each registered state listener in registration order, passing
 * the captured appKey and state.
 */
package com.zalralia.downlodmanager;

import com.welledex.utils.ApsLog;

final class StateNotifyTask implements Runnable
{
	final AdsDownloadNotifier notifier;
	private final String appKey;
	private final DownloadState state;

	StateNotifyTask(AdsDownloadNotifier notifier, String appKey, DownloadState state)
	{
		this.notifier = notifier;
		this.appKey = appKey;
		this.state = state;
	}

	public void run()
	{
		// Holding the list's lock blocks addStateListener for the whole loop. A listener that
		// registers another from inside its callback still gets through, because Java locks are
		// reentrant.
		synchronized (this.notifier.stateListeners) {
			ApsLog.logDebug("AdsBusinessLib", "notifyStateChange appKey=" + this.appKey + " state=" + this.state);
			// Size is read once, so a listener added during the loop is not called this time; with
			// two listeners, where the first adds a third, only two calls are made.
			for (int i = 0, size = this.notifier.stateListeners.size(); i < size; i++) {
				this.notifier.stateListeners.get(i).onStateChanged(this.appKey, this.state);
			}
		}
	}
}
