/*
 * Makes the popup window draggable and treats a short tap as a click. On press it records the
 * finger's raw screen position and the window's position. Each move shifts the window by how far
 * the finger has travelled since the press. On release, if the finger ended near where it went
 * down, the click is reported to the ads manager with the popup's package name and the popup is
 * closed.
 */
package com.du.appsadlib.ui;

import android.view.MotionEvent;
import android.view.View;

import com.welledex.zalralia.adsinterface.AdsManagerInterface;
import com.welledex.utils.ApsLog;
import com.welledex.zalralia.reflectinterface.AdsManagerReflectInterface;

final class PopupTouchListener implements View.OnTouchListener {
	int downX;
	int downY;
	int startX;
	int startY;
	/**
	 * Starts true and is set false by the first click; nothing sets it back, so this listener
	 * stops consuming touches after that.
	 */
	boolean consumeTouch = true;
	final AdPopup popup;

	PopupTouchListener(AdPopup popup) {
		this.popup = popup;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		int deltaX;
		int deltaY;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downX = (int)event.getRawX();
			this.downY = (int)event.getRawY();
			// Window coordinates at press time; moves are added to these instead of to the current
			// position, so small deltas do not add up.
			this.startX = this.popup.layoutParams.x;
			this.startY = this.popup.layoutParams.y;
			break;
		case MotionEvent.ACTION_UP:
			deltaX = (int)event.getRawX() - this.downX;
			deltaY = (int)event.getRawY() - this.downY;
			// a release close to the press point counts as a click
			if(Math.abs(deltaX) < 16 && Math.abs(deltaY) < 16) {
				this.consumeTouch = false;
				ApsLog.logInfo("ApsAdUiPopup", "PopupWin setOnClickListener");
				AdsManagerInterface.getAdsManagerInterface(this.popup.context).adsClickNotification(AdsManagerReflectInterface.AD_TYPE_POPUPWIN, this.popup.packageName);
				this.popup.close();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = (int)event.getRawX() - this.downX;
			deltaY = (int)event.getRawY() - this.downY;
			// Press at (100,200) with the window at (0,0), then move to (130,240): the window goes
			// to (30,40).
			this.popup.layoutParams.x = deltaX + this.startX;
			this.popup.layoutParams.y = deltaY + this.startY;
			this.popup.windowManager.updateViewLayout(this.popup.view, this.popup.layoutParams);
		}

		return this.consumeTouch;
	}
}
