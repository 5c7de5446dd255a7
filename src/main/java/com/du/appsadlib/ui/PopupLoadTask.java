/*
 * Fills and shows the popup window for the app in popup.appInfo, then arranges for it to close.
 */
package com.du.appsadlib.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welledex.utils.DisplayUtils;

final class PopupLoadTask implements Runnable {
	final AdPopup popup;

	PopupLoadTask(AdPopup popup) {
		this.popup = popup;
	}

	public final void run() {
		if(this.popup.appInfo == null) {
			// Without app info there is nothing to show, so the popup is closed straight away.
			this.popup.close();
		} else {
			String appName = this.popup.appInfo.getAppName();
			String iconPath = this.popup.appInfo.getAppIconPath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, since the icon is shown at only 70 dp.
			options.inSampleSize = 4;
			Bitmap icon = BitmapFactory.decodeFile(iconPath, options);
			// When decoding fails, the popup is neither shown nor closed here.
			if(icon != null) {
				// Set before showing, because the touch listener reports clicks with this package
				// name.
				this.popup.packageName = this.popup.appInfo.getPackageName();
				AdPopup.show(this.popup, DisplayUtils.dpToPx(this.popup.context, 70), DisplayUtils.dpToPx(this.popup.context, 70), appName, icon);
				AdPopup.scheduleClose(this.popup);
				// delaySeconds is in seconds, so 3 means a 3000 ms delay before closeRunnable
				// runs.
				this.popup.handler.postDelayed(this.popup.closeRunnable, this.popup.delaySeconds * 1000L);
			}
		}

	}
}
