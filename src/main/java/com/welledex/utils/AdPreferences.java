/*
 * Stores SDK state in two private SharedPreferences files. The file aps holds a generated id. The
 * file apsad holds per-index show counts, timestamps, a host URL, an offer count and free-form
 * strings. Getters return 0, an empty string or null when a key is absent. Every setter writes
 * with commit, so the write is finished before the call returns.
 */
package com.welledex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.uid.sdk.core.util.UidGenerator;

/**
 * Application global preferences.
 * 
 */
public final class AdPreferences
{
    
    /**
     * This is a process-wide cache of the id; it is volatile so a value set under the lock is seen
     * by threads that read it outside the lock.
     */
    private static volatile String mCachedId = null;
    private static volatile String tempString = null;
    /**
     * Guards generation so that only one thread creates and saves a new id when none is cached or
     * saved.
     */
    private static Object mLock = new Object();

    /**
     * Returns the cached id, else the id saved under key c, else a newly generated one that is
     * then saved. For example, on a first run with nothing saved, generate is called once and
     * later calls return that same value from memory.
     */
    public static String getCachedId(Context cx)  {
        if (mCachedId  == null || mCachedId.isEmpty()) {
            SharedPreferences sp = cx.getSharedPreferences("aps", Context.MODE_PRIVATE);
            // A saved id is always tried first. Only an empty result goes on to generation, and it
            // is not copied over an id that another thread has just generated.
            String saved = (sp == null) ? "" : sp.getString("c", "");
            if (saved != null && !saved.isEmpty()) {
                mCachedId = saved;
            }
            if (mCachedId == null || mCachedId.isEmpty()) {
                synchronized (mLock) {
                    // The id is checked again inside the lock, so a thread that waited here finds
                    // the id another thread just made and does not generate a second one.
                    if (mCachedId == null || mCachedId.isEmpty()) {
                        mCachedId = UidGenerator.generate(cx);
                        sp = cx.getSharedPreferences("aps", Context.MODE_PRIVATE);
                        if (sp != null) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("c", mCachedId);
                            editor.commit();
                        }
                    }
                }
            }
        }
        return mCachedId;
    }

    public static void setAdShowCount(Context cx, int count, int index) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each index has its own key, so index 2 reads and writes ads_show_count_2; a missing
        // count reads as 0.
        editor.putInt("ads_show_count_"+index, count);
        editor.commit();
    }


    public static int getAdShowCount(Context cx, int index) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        return sp.getInt("ads_show_count_"+index, 0);
    }

    public static void setQueryJsonTime(Context cx, Long time) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The boxed Long is unboxed here, so a null time throws NullPointerException.
        editor.putLong("QueryJsonTime", time);
        editor.commit();
    }


    public static void setHostUrl(Context cx, String url) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("HostUrl", url);
        editor.commit();
    }
    
    public static void setPrefString(Context cx, String key, String params) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // This shares the apsad file with the named setters, so a key such as HostUrl passed here
        // overwrites that value.
        editor.putString(key, params);
        editor.commit();
    }

    public static long getQueryJsonTime(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        // A result of 0 means no time has been saved yet.
        return sp.getLong("QueryJsonTime", 0);
    }
    
    public static String getPrefString(Context cx, String key) {        
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        // Unlike getHostUrl, a missing key gives an empty string rather than null.
        return sp.getString(key, "");
    }
    

    public static void setOfferCountUnWifi(Context cx, int count) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("offer_count_un_wifi", count);
        editor.commit();
    }

    public static void setShowScreenTime(Context cx, Long time) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("ShowScreenTime", time);
        editor.commit();
    }


    public static long getShowScreenTime(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        return sp.getLong("ShowScreenTime", 0);
    }

    public static void setNotificationTime(Context cx, Long time) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("NotificationTime", time);
        editor.commit();
    }


    public static long getNotificationTime(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        return sp.getLong("NotificationTime", 0);
    }

    public static void setDesktopTime(Context cx, Long time) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("DesktopTime", time);
        editor.commit();
    }


    public static long getDesktopTime(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        return sp.getLong("DesktopTime", 0);
    }
    
    public static void setPopupWinTime(Context cx, Long time) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("PopupWinTime", time);
        editor.commit();
    }


    public static long getPopupWinTime(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        return sp.getLong("PopupWinTime", 0);
    }
    
    
    public static String getHostUrl(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no URL was saved, so callers must check for
        // null.
        return sp.getString("HostUrl", null);
    }

    public static int getOfferCountUnWifi(Context cx) {
        SharedPreferences sp = cx.getSharedPreferences("apsad", Context.MODE_PRIVATE);
        return sp.getInt("offer_count_un_wifi", 0);
    }
}
