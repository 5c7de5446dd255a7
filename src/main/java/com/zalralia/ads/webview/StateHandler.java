package com.zalralia.ads.webview;

import android.os.Handler;

/**
 * Receives WebViewStateClient's page states (1001, 1002, 1003); the caller overrides
 * handleMessage.
 */
public class StateHandler extends Handler {
}
