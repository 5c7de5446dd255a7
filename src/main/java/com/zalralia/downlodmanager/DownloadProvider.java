/*
 * Holds the content URI of the downloads provider's my_downloads table, parsed once when the class
 * loads.
 */
package com.zalralia.downlodmanager;

import android.net.Uri;

import java.lang.reflect.Method;

public final class DownloadProvider
{
	private static Method removeCompletedMethod = null;
	private static boolean removeCompletedResolved = false;
	private static Method addCompletedMethod = null;
	private static boolean addCompletedResolved = false;
	public static final Uri MY_DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
}
