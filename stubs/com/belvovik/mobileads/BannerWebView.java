// Stand-in for the ad SDK's BannerWebView: a WebView showing a banner's HTML; it reports the
// loaded page and hands clicked urls to its listener.
package com.belvovik.mobileads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerWebView extends WebView {
    public interface Listener {
        /**
         * @return a url to load instead, or null when the url was handled
         */
        String onUrlLoading(String url);

        void onPageLoaded();
    }

    public BannerWebView(Context context, final Listener listener) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String next = listener.onUrlLoading(url);
                if (next != null) {
                    view.loadUrl(next);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageLoaded();
            }
        });
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
