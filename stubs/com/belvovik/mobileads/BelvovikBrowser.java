// Stand-in for the ad SDK's in-app browser. Web urls are handed to the platform's browser, so the
// user leaves the app; the callback registered under the caller's key hears of it.
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import java.util.HashMap;
import java.util.Map;

public final class BelvovikBrowser {
    private static final Map<Integer, Callback> callbacks = new HashMap<>();

    private BelvovikBrowser() {
    }

    /**
     * In-app url: http or https.
     */
    public static boolean isBrowserUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * External url: any other url with a scheme (market:, tel:, intent: ...), opened by another app.
     */
    public static boolean isExternalUrl(String url) {
        return !isBrowserUrl(url) && url != null && Uri.parse(url).getScheme() != null;
    }

    public static void openExternal(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, String url, int callbackId) {
        openExternal(context, url);
        Callback callback = callbacks.get(callbackId);
        if (callback != null) {
            callback.onLeftApplication();
            if (callback.shouldClose()) {
                callback.onClosed();
            }
        }
    }

    public static void setCallback(Callback callback, int callbackId) {
        callbacks.put(callbackId, callback);
    }

    public static void removeCallback(int callbackId) {
        callbacks.remove(callbackId);
    }

    public abstract static class Callback {
        public void onClosed() {
        }

        public boolean onLeftApplication() {
            return false;
        }

        /**
         * Whether the browser closes once the url is handed on.
         */
        public boolean shouldClose() {
            return false;
        }
    }
}
