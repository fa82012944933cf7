// Stand-in for the ad SDK's AdWebView: a WebView for full-screen ads and end cards; clicked urls
// go to its listener, and the page closing itself (window.close()) calls onClose.
package com.belvovik.mobileads;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebView extends WebView {
    public interface Listener {
        void onClose();

        /**
         * @return a url to load instead, or null when the url was handled
         */
        String onUrlClicked(String url);
    }

    public AdWebView(Context context, final Listener listener) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String next = listener.onUrlClicked(url);
                if (next != null) {
                    view.loadUrl(next);
                }
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                listener.onClose();
            }
        });
    }
}
