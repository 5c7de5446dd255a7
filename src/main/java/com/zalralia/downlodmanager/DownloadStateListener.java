package com.zalralia.downlodmanager;

public abstract interface DownloadStateListener
{
  /**
   * Called while the listener list is locked, so keep the work short.
   */
  public abstract void onStateChanged(String paramString, DownloadState paramDownloadState);
}
