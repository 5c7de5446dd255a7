/*
 * An immutable offer built by AdsManagerImpl from one server item. The package name keys the
 * manager's offer map and the ProxyActivity intents. The icon path is null when its download
 * failed. The download URL decides how a later start opens the offer.
 */
package com.welledex.ads;

/**
 * One offer; its icon is a local file once the request has fetched it.
 */
public class MvOfferInfo {
    private final String packageName;
    private final String appName;
    private final String appIconPath;
    private final String downloadUrl;
    private final String description;

    public MvOfferInfo(String packageName, String appName, String appIconPath, String downloadUrl, String description) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIconPath = appIconPath;
        this.downloadUrl = downloadUrl;
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIconPath() {
        return appIconPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }
}
