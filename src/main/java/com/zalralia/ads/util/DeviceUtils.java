/*
 * Static helpers that read device and network identifiers, look up installed packages and store
 * links, launch another app, and split delimited strings. Most methods catch their exceptions and
 * return an empty string, null, false or a partial list instead. debugEnabled gates extra logging
 * and stack traces in several of them. launchApp first tries the package manager's launch intent
 * and falls back to resolving a MAIN/LAUNCHER activity itself.
 */
package com.zalralia.ads.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalralia.redirect.AdvertisingIdHelper;
import com.zalralia.redirect.AdvertisingIdInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Device util class
 */
public final class DeviceUtils {

    private static final String TAG = "AdsBusinessLib";
    /**
     * Public and mutable. Read by getAdvertisingId, launchApp and startLaunchIntent.
     */
    public static boolean debugEnabled = true;

    /**
     * Returns the first non-loopback address whose text is IPv4, in the order interfaces and
     * addresses are listed. Gives "" when none is found or on any exception.
     */
    public static String getIpAddress() {
        try {
            List<NetworkInterface> networkInterfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                List<InetAddress> inetAddresses = Collections
                        .list(networkInterface.getInetAddresses());
                for (InetAddress inetAddress : inetAddresses) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String currentAddress = inetAddress.getHostAddress()
                                .toUpperCase();
                        if (InetAddressUtils.isIPv4Address(currentAddress)) {
                            return currentAddress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives null when the helper returns null or throws.
     */
    public static String getAdvertisingId(Context context) {
        String id = null;
        try {
            AdvertisingIdInfo idInfo = AdvertisingIdHelper.getAdvertisingIdInfo(context);
            if (idInfo != null) {
                id = idInfo.getId();
                if (debugEnabled) {
                    Log.d(TAG, "Got Advertising ID: " + id);
                }
            }
        } catch (Exception e) {
            if (debugEnabled) {
                Log.e(TAG, "Advertising Identifier cannot be obtained due to exception", e);
            }
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Scans every installed package for an exact, case-sensitive name match. A null packageName
     * never matches.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String pname = packages.get(i).packageName;
                if (pname != null && pname.equals(packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Null or empty gives false. Otherwise the check is a substring test for either store-details
     * pattern.
     */
    public static boolean isMarketUrl(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        if (targetUrl.contains("market://details")
                || targetUrl.contains("play.google.com/store/apps/details?id=")) {
            return true;
        }
        return false;
    }

    /**
     * Gives null when there is no Wi-Fi service or no connection info.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (null != wifi) {
            WifiInfo info = wifi.getConnectionInfo();
            if (null != info) {
                return info.getMacAddress();
            }
        }
        return null;
    }

    /**
     * Splits on a literal '|'. "a|b|c|d" gives "c", while "a|b" and "a|b|" give null, since split
     * drops trailing empty parts. str must not be null.
     */
    public static String parseThirdSegment(String str) {
        String[] infoArray = str.split("\\|");
        if (infoArray.length >= 3 && infoArray[2] != null) {
            return infoArray[2];
        }
        return null;
    }

    public static boolean launchApp(Context context, String packagename) {
        boolean success = false;
        // 1st we try to launch via launch package-name
        success = startLaunchIntent(context, packagename);

        // 2nd we try to query for the launcher activity
        if (!success) {
            final Intent intentToResolve = new Intent("android.intent.action.MAIN",
                    null);
            intentToResolve.addCategory("android.intent.category.LAUNCHER");
            intentToResolve.setPackage(packagename);
            List<ResolveInfo> ris = context.getPackageManager()
                    .queryIntentActivities(intentToResolve, 0);
            // Takes the first resolved activity and builds an explicit component from the package
            // and that activity's class name.
            if (ris != null && ris.size() > 0 && ris.iterator().next() != null) {
                ResolveInfo ri = ris.iterator().next();
                String className = ri.activityInfo.name;
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                ComponentName cn = new ComponentName(packagename, className);
                intent.setComponent(cn);
                // NEW_TASK lets the start work from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                try {
                    context.startActivity(intent);
                    success = true;
                } catch (Exception e) {
                    success = false;
                    if (debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Takes the text after the first "referrer=" and before any second one, decoding only %3D and
     * %26. For example, "x?referrer=a%3D1%26b%3D2" gives "a=1&b=2". Gives null when absent or when
     * nothing follows it.
     */
    public static String getReferrer(String url) {
        String[] array = url.split("referrer=");
        if (array.length >= 2 && array[1] != null) {
            String referrer = array[1]
                    .replace("%3D", "=")
                    .replace("%26", "&");
            return referrer;
        }
        return null;
    }

    /**
     * Gives false when the package has no launch intent or when starting the activity throws.
     */
    private static boolean startLaunchIntent(Context context, String packagename) {
        boolean success = false;
        try {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packagename);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.startActivity(intent);
                success = true;
            }
        } catch (Exception e) {
            success = false;
            if (debugEnabled) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Expects a bracketed list of wrapped items such as ["a", "b"]. Every space is removed, even
     * inside items, "{@}" becomes a backslash, and the first and last characters of the whole
     * string and of each comma-separated item are stripped, giving a and b. An exception, such as
     * on one-character input, leaves the items added so far.
     */
    public static ArrayList<String> parseStringList(String str) {
        ArrayList<String> list = new ArrayList<>();
        if (str != null && str.length() > 0) {
            try {
                str = str.replace("{@}", "\\");
                str = str.replace(" ", "");
                str = str.substring(1, str.length() - 1);
                String[] arr = str.split(",");
                if (arr != null && arr.length > 0) {
                    for (int i = 0; i < arr.length; i++) {
                        String item = arr[i].substring(1, arr[i].length() - 1);
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
