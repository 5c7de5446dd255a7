/*
 * The activity that AdOffer's intents start. onCreate reads the package and type extras. For any
 * type but the screen ad, it opens the offer at once. For the screen ad, it decodes the icon file
 * and finishes if that fails; otherwise it shows a centered 96 dp offerView, reports the show, and
 * opens the offer on a tap. openOffer reports the click, asks the ad manager to start the offer
 * and posts FinishActivityTask.
 */
package com.du.appsadlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.welledex.utils.DisplayUtils;
import com.welledex.zalralia.adsinterface.AdsManagerInterface;
import com.welledex.zalralia.reflectinterface.AdsManagerReflectInterface;

/**
 * Where a shortcut or notification ad leads: it reports the click, starts the offer and finishes.
 * A screen ad shows the offer first and does so on a tap.
 */
public class ProxyActivity extends Activity {
	public static final String EXTRA_PACKAGE = "packageName";
	public static final String EXTRA_TYPE = "adType";
	public static final String EXTRA_NAME = "appName";
	public static final String EXTRA_ICON = "iconPath";
	private String packageName;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		packageName = intent.getStringExtra(EXTRA_PACKAGE);
		// A missing type reads as -1 and so takes the direct open path.
		type = intent.getIntExtra(EXTRA_TYPE, -1);
		if (type != AdsManagerReflectInterface.AD_TYPE_SCREEN) {
			openOffer();
			return;
		}
		// Null when the icon file cannot be decoded, for example when its download failed and the
		// path is null.
		Bitmap icon = BitmapFactory.decodeFile(intent.getStringExtra(EXTRA_ICON));
		if (icon == null) {
			finish();
			return;
		}
		// At density 2.0, for example, this is 192 px.
		int size = DisplayUtils.dpToPx(this, 96);
		LinearLayout layout = AdPopup.offerView(this, Gravity.CENTER, size, size, intent.getStringExtra(EXTRA_NAME), icon);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOffer();
			}
		});
		setContentView(layout);
		AdsManagerInterface.getAdsManagerInterface(this).adsShowNotification(type, packageName);
	}

	private void openOffer() {
		AdsManagerInterface ads = AdsManagerInterface.getAdsManagerInterface(this);
		ads.adsClickNotification(type, packageName);
		ads.startOffer(packageName);
		// Posting lets finish run after the current callback returns; the queued click and start
		// calls run on the ad manager's own thread.
		new Handler(Looper.getMainLooper()).post(new FinishActivityTask(this));
	}
}
