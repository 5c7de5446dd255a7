package com.evmerio.framework;

import android.content.Context;

import com.evmerio.ISdkPlugin;

public abstract class PluginBase implements ISdkPlugin {
	Context context;

	/**
	 * Throws when the plugin's SDK class is absent, so SdkFactory skips the plugin.
	 */
	protected PluginBase(String sdkClass) throws ClassNotFoundException {
		Class.forName(sdkClass);
	}

	public Context getContext() {
		return context;
	}
}
