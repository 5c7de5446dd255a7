/*
 * Holds the tunable settings of one ad scene, with defaults that apply until a fetched
 * configuration overwrites them.
 */
package com.du.appsadlib.config;

public final class SceneConfig {
	final SceneRegistry owner;
	/**
	 * All fields are volatile, so values written on another thread are seen by readers without
	 * locking.
	 */
	public volatile int type;
	public volatile int maxShowCount;
	public volatile long firstDelay;
	public volatile long showInterval;
	public volatile long timeoutSeconds;
	public volatile int clickCount;
	public volatile int closeCount;
	public volatile long cacheSeconds;
	/**
	 * A bit mask matched against the scene passed to SceneDispatcher; the default 0 matches no
	 * scene.
	 */
	public volatile int enabledFlags;
	/**
	 * -1 is the value until configuration supplies a real id.
	 */
	public volatile int sceneId;
	public volatile int channelId;

	public SceneConfig(SceneRegistry registry, int sceneType) {
		this.owner = registry;
		this.maxShowCount = 1;
		this.firstDelay = 5L;
		this.showInterval = 1L;
		this.timeoutSeconds = 30L;
		this.clickCount = 0;
		this.closeCount = 0;
		this.cacheSeconds = 60L;
		this.enabledFlags = 0;
		this.sceneId = -1;
		this.channelId = -1;
		this.type = sceneType;
	}
}
