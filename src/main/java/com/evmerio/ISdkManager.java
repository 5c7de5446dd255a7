package com.evmerio;

public interface ISdkManager {
	void addPlugin(ISdkPlugin plugin);

	/**
	 * True when a plugin took the request.
	 */
	boolean showAd(int type);
}
