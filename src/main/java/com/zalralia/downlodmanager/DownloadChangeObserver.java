/*
 * Watches a content URI and, on every change report, asks the AdsDownloadManager to refresh its
 * downloads.
 */
package com.zalralia.downlodmanager;

import android.database.ContentObserver;
import android.os.Handler;

public final class DownloadChangeObserver extends ContentObserver
{
	final AdsDownloadManager manager;

	public DownloadChangeObserver(AdsDownloadManager manager, Handler handler)
	{
		super(handler);
		this.manager = manager;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		// selfChange is ignored, so a change this process made itself also triggers a refresh.
		this.manager.refreshDownloads();
	}
}
