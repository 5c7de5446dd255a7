package com.evmerio.framework;

import android.content.Context;

import com.evmerio.ISdkManager;
import com.evmerio.ISdkPlugin;

import java.util.ArrayList;
import java.util.List;

public class SdkManager implements ISdkManager {
	private final Context context;
	private final List<ISdkPlugin> plugins = new ArrayList<ISdkPlugin>();

	public SdkManager(Context context) {
		this.context = context;
	}

	/**
	 * Hands the plugin the context, then creates it.
	 */
	@Override
	public void addPlugin(ISdkPlugin plugin) {
		if (plugin instanceof PluginBase) {
			((PluginBase) plugin).context = context;
		}
		plugins.add(plugin);
		plugin.onCreate();
	}

	/**
	 * Offered to the plugins in the order they were added, until one takes it.
	 */
	@Override
	public boolean showAd(int type) {
		for (ISdkPlugin plugin : plugins) {
			if (plugin.onShowAd(type)) {
				return true;
			}
		}
		return false;
	}
}
