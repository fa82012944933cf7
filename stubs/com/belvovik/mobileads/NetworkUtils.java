// Stand-in for the ad SDK's NetworkUtils: tracking pings (a GET on its own thread) and a HEAD
// request for a url's headers.
package com.belvovik.mobileads;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static void pingUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new URL(url).openStream().close();
                } catch (IOException e) {
                    Log.e("[Belvovik_SDK]", "Tracking failed: " + url, e);
                }
            }
        }).start();
    }

    public static Headers requestHeaders(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("HEAD");
        connection.getResponseCode();
        return new Headers(connection);
    }

    public static final class Headers {
        private final HttpURLConnection connection;

        Headers(HttpURLConnection connection) {
            this.connection = connection;
        }

        public String getHeader(String name) {
            return connection.getHeaderField(name);
        }
    }
}
