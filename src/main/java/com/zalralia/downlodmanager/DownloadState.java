/*
 * Lists download lifecycle states, each tied to an integer code.
 */
package com.zalralia.downlodmanager;

public enum DownloadState
{
	/**
	 * Each code is a distinct single bit, from 1 (1 << 0) up to 8192 (1 << 13), so no two states
	 * share a bit.
	 */
	UNDOWNLOAD(1), STARTUP(2), WAITING(4), DOWNLOADING(8), PAUSED(16), RESUME(32), FINISH(64), FAILED(128), DELETE(256), INSTALLING(512), INSTALLED(1024), UNINSTALLED(2048), UPDATABLE(4096), UPDATETO(8192);

	public int code;

	private DownloadState(int code)
	{
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}
}
