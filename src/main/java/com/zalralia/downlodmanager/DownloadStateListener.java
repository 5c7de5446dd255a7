/*
 * Callback through which AdsDownloadNotifier tells listeners that the item keyed by appKey entered
 * a new state.
 */
package com.zalralia.downlodmanager;

public interface DownloadStateListener
{
  void onStateChanged(String appKey, DownloadState state);
}
