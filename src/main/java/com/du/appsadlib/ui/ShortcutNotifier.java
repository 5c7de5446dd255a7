/*
 * Publishes an app entry outside the host app, either as a launcher shortcut or as a status bar
 * notification. Both methods decode a bitmap from a file path and wrap the caller's intent so
 * tapping the result launches it. Each returns false on a null context or intent, when decoding
 * fails, or on an exception, and true once the broadcast or notification has been handed to the
 * system.
 */
package com.du.appsadlib.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welledex.utils.ApsLog;

public class ShortcutNotifier {
	private static final String TAG = ShortcutNotifier.class.getSimpleName();

	public ShortcutNotifier() {
	}

	public static boolean createShortcut(Context context, String iconPath, String title, Intent intent) {
		if(context == null || intent == null) {
			return false;
		}

		// Execution continues even with a missing path or title, so the result depends on whether
		// decoding still succeeds.
		if(iconPath == null || title == null) {
			ApsLog.logInfo(TAG, "iconpath or iconname is null");
		}

		try {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// false asks the launcher not to add a second shortcut with the same name and intent.
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", title);
			BitmapFactory.Options options = new BitmapFactory.Options();
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

			// Larger screens decode at 1/4 of each side and smaller ones at 1/8; e.g. 720x1280
			// uses 4 and 480x800 uses 8.
			if (dm.widthPixels >= 600 || dm.heightPixels >= 900) {
				options.inSampleSize = 4;
			} else {
				options.inSampleSize = 8;
			}

			Bitmap icon = BitmapFactory.decodeFile(iconPath, options);
			if(icon == null) {
				return false;
			}

			shortcutIntent.putExtra("android.intent.extra.shortcut.ICON", icon);
			shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
			// true only means the broadcast was sent; the launcher's reply is not checked.
			context.sendBroadcast(shortcutIntent);
		} catch (Exception e) {
			ApsLog.logInfo(TAG, e.getMessage());
			return false;
		}

		return true;
	}

	public static boolean showNotification(Context context, String iconPath, String tickerText, String contentTitle, String contentText, Intent intent) {
		if(context == null || intent == null) {
			return false;
		}

		Notification notification = null;
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// API 11 and later use Notification.Builder with the decoded file as large icon; older
			// versions build the notification from fields and never read iconPath.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// FLAG_UPDATE_CURRENT with request code 100 reuses any earlier PendingIntent with
				// the same code and replaces its extras, so an older notification would open with
				// the newest intent's extras.
				PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath, options);

				if(iconBitmap == null) {
					// On the builder path a missing or undecodable icon returns false and no
					// notification is posted.
					return false;
				}else {
					notification = (new Notification.Builder(context)
							.setContentIntent(pi)
							.setSmallIcon(android.R.drawable.ic_dialog_info)
							.setLargeIcon(iconBitmap)
							.setWhen(System.currentTimeMillis())
							.setTicker(tickerText)
							.setAutoCancel(true)
							.setContentTitle(contentTitle).setContentText(contentText)).getNotification();
				}
			}else {
				PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

				notification = new Notification();
				notification.icon = android.R.drawable.ic_dialog_info;
				notification.tickerText = tickerText;
				notification.when = System.currentTimeMillis();
				notification.setLatestEventInfo(context, contentTitle, contentText, pi);
				notification.number = 1;
				// FLAG_AUTO_CANCEL removes the notification once tapped, the same effect as
				// setAutoCancel on the builder path.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			// Both paths use the fixed id 10086 with no tag, so each new notification replaces the
			// one shown before it.
			nm.notify(10086, notification);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e1) {
			e1.printStackTrace();
		}

		return false;
	}
}
