/*
 * Fetches the remote settings JSON on a worker thread and hands it to SceneRegistry. The request
 * URL is the shared SceneRegistry.fetchUrl plus product, host package and language taken from
 * RequestParams. On HTTP 200 the body is applied to the registry, the fetch time is stored, and
 * the registry is told about the update. Any other response or exception waits five seconds and
 * tries again, until the attempts run out or the network is no longer available.
 */
package com.du.appsadlib.config;

import com.du.appsadlib.params.RequestParams;
import com.welledex.utils.AdPreferences;
import com.welledex.utils.ApsLog;
import com.welledex.utils.NetworkUtils;
import com.welledex.utils.StreamUtils;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ConfigFetchTask implements Runnable {
	private String sceneKey;
	private String packageName;
	private String tag;
	private long timestamp;
	final SceneRegistry parent;

	ConfigFetchTask(SceneRegistry registry, String sceneKey, String packageName, String tag, long timestamp) {
		this.parent = registry;
		this.sceneKey = sceneKey;
		this.packageName = packageName;
		this.tag = tag;
		this.timestamp = timestamp;
	}

	public final void run() {
		if(SceneRegistry.fetchUrl == null) {
			// The default is written into the shared static field, so later fetches reuse it
			// without reaching this branch.
			SceneRegistry.fetchUrl = "http://config-server.example/setting/default_tools";
		}

		String url = SceneRegistry.fetchUrl + "?p=" + RequestParams.product + "&hp=" + RequestParams.hostPackage + "&l=" + RequestParams.language;
		ApsLog.logInfo(SceneRegistry.TAG, url);
		int attempt = 1;

		// at most two attempts, and only while the network is available
		while(true) {
			// attempt starts at 1, so only attempts 1 and 2 pass; after the second failure and its
			// sleep, attempt becomes 3 and the method returns.
			if(attempt < 3 && NetworkUtils.isNetworkAvailable(this.parent.context)) {
				boolean fetched = false;
				HttpURLConnection connection = null;

				try {
					connection = (HttpURLConnection)(new URL(url)).openConnection();
					connection.setRequestMethod("GET");
					connection.setRequestProperty("encoding", "UTF-8");
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setUseCaches(false);
					// With 5000 ms connect and read timeouts, one failing attempt can take about
					// 10 s before the 5 s retry pause.
					int responseCode = connection.getResponseCode();
					if(responseCode == HttpURLConnection.HTTP_OK) {
						DataInputStream input = new DataInputStream(connection.getInputStream());
						String json = StreamUtils.readStream(input);
						SceneRegistry.applyConfig(this.parent, json);
						// The time is stored in whole seconds, matching the seconds-based time
						// checks in the timer tasks.
						AdPreferences.setQueryJsonTime(this.parent.context, System.currentTimeMillis() / 1000L);
						// Called only after applyConfig, so the registry reacts to the
						// configuration that was just parsed.
						this.parent.onConfigUpdated();
						fetched = true;
					}

					ApsLog.logInfo(SceneRegistry.TAG, "aps ret code:" + responseCode);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(connection != null) {
						connection.disconnect();
					}

				}

				// Reached both for a non-200 code and after an exception, since fetched is set
				// only at the end of the 200 branch.
				if(!fetched) {
					try {
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					++attempt;
					continue;
				}
				break;
			}

			// Reached once the attempts are used up or the network check fails; a successful fetch
			// leaves through the break instead.
			return;
		}

	}
}
