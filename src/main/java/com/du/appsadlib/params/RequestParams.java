package com.du.appsadlib.params;

/**
 * Values every config request sends; SceneRegistry.init sets them.
 */
public final class RequestParams {
	public static volatile String product = "";
	public static volatile String hostPackage = "";
	public static volatile String language = "";
}
