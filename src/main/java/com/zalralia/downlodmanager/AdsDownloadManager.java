/*
 * Starts downloads through the system DownloadManager, remembers which app key each download id
 * belongs to, and passes each change of a download's state to AdsDownloadNotifier. The constructor
 * registers a DownloadChangeObserver on DownloadProvider.MY_DOWNLOADS_URI and gives it this
 * instance and the handler from HandlerUtils. refreshDownloads queries every tracked id and hands
 * changed states to report. report updates both maps, logs and notifies, and it stops tracking a
 * download once the download finishes or fails.
 */
package com.zalralia.downlodmanager;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welledex.utils.ApsLog;
import com.welledex.utils.HandlerUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads offers with Android's DownloadManager and reports each download's state changes to
 * AdsDownloadNotifier, keyed by the offer's package.
 */
public final class AdsDownloadManager
{
	/**
	 * Lazily created singleton, guarded by the class lock in getInstance.
	 */
	private static AdsDownloadManager instance = null;
	private final Context context;
	private final DownloadManager downloadManager;
	/**
	 * Download id to app key. An id stays here only while its download is tracked, and
	 * refreshDownloads visits only these ids. A concurrent map lets report remove entries while
	 * refreshDownloads is still iterating its key set.
	 */
	private final Map<Long, String> appKeys = new ConcurrentHashMap<Long, String>();
	/**
	 * Last reported state per tracked id. refreshDownloads compares against it so that an
	 * unchanged state is not reported again.
	 */
	private final Map<Long, DownloadState> states = new ConcurrentHashMap<Long, DownloadState>();

	private AdsDownloadManager(Context context)
	{
		this.context = context;
		this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Registered once, for the life of the singleton, on the application context's resolver.
		context.getContentResolver().registerContentObserver(DownloadProvider.MY_DOWNLOADS_URI, true,
				new DownloadChangeObserver(this, HandlerUtils.getHandler()));
	}

	public static synchronized AdsDownloadManager getInstance(Context context)
	{
		if (instance == null) {
			// The application context keeps the singleton from holding on to whichever activity
			// asked first.
			instance = new AdsDownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Enqueues the download and reports it as WAITING.
	 */
	public final long download(String appKey, String url, String title)
	{
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		long id = this.downloadManager.enqueue(request);
		// Must be stored before report, because report drops any state whose id has no app key.
		this.appKeys.put(id, appKey);
		report(id, DownloadState.WAITING);
		return id;
	}

	/**
	 * Queries each tracked download and reports the ones whose state changed; a finished or failed
	 * one is no longer tracked.
	 */
	final void refreshDownloads()
	{
		for (Long id : this.appKeys.keySet()) {
			Cursor cursor = this.downloadManager.query(new DownloadManager.Query().setFilterById(id));
			if (cursor == null) {
				continue;
			}
			try {
				if (cursor.moveToFirst()) {
					DownloadState state = toState(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
					// A download never reported has no entry, so the null stored value differs
					// from any state and is reported.
					if (state != this.states.get(id)) {
						report(id, state);
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	static DownloadState toState(int status)
	{
		switch (status) {
			case DownloadManager.STATUS_PENDING:
				return DownloadState.WAITING;
			case DownloadManager.STATUS_RUNNING:
				return DownloadState.DOWNLOADING;
			case DownloadManager.STATUS_PAUSED:
				return DownloadState.PAUSED;
			case DownloadManager.STATUS_SUCCESSFUL:
				return DownloadState.FINISH;
			case DownloadManager.STATUS_FAILED:
				return DownloadState.FAILED;
			default:
				// Any status not listed above is mapped to UNDOWNLOAD.
				return DownloadState.UNDOWNLOAD;
		}
	}

	private void report(long id, DownloadState state)
	{
		boolean ended = state == DownloadState.FINISH || state == DownloadState.FAILED;
		// For FINISH or FAILED the key is removed and returned, so later refreshes skip the id. A
		// second FINISH for the same id then finds null and returns without notifying.
		String appKey = ended ? this.appKeys.remove(id) : this.appKeys.get(id);
		if (appKey == null) {
			return;
		}
		if (ended) {
			this.states.remove(id);
		} else {
			this.states.put(id, state);
		}
		ApsLog.logDebug("AdsBusinessLib", "download " + appKey + " " + state);
		AdsDownloadNotifier.getInstance(this.context).notifyStateChange(appKey, state);
	}
}
