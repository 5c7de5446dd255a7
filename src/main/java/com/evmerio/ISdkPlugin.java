package com.evmerio;

public interface ISdkPlugin {
	void onCreate();

	/**
	 * True when this plugin handles the type.
	 */
	boolean onShowAd(int type);
}
