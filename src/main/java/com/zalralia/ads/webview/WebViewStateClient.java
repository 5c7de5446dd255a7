/*
 * Forwards WebView page events to a StateHandler as empty messages: 1001 on page start, 1002 on
 * finish, 1003 on a load error. SSL errors cancel the load without sending a message.
 * setStateHandler must be called before the first callback, because each forwarding method
 * dereferences the field.
 */
package com.zalralia.ads.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welledex.utils.ApsLog;

public class WebViewStateClient extends WebViewClient {

    private StateHandler stateHandler;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ApsLog.logDebug("AdsBusinessLib", "WebViewStateMachine onPageFinished url = " + url);
        stateHandler.sendEmptyMessage(1002);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ApsLog.logDebug("AdsBusinessLib", "WebViewStateMachine onPageStarted url = " + url);
        stateHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        ApsLog.logDebug("AdsBusinessLib", "WebViewStateMachine onReceivedError failingUrl = " + failingUrl);
        stateHandler.sendEmptyMessage(1003);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        ApsLog.logDebug("AdsBusinessLib", "WebViewStateMachine onReceivedSslError failingUrl ");
        handler.cancel(); // 证书无效时取消加载
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ApsLog.logDebug("AdsBusinessLib", "shouldOverrideUrlLoading:" + url);
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    public final void setStateHandler(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }
}
