// Stand-in for the ad SDK's ImageLoader: loads an image url on its own thread into an ImageView,
// then runs the given task on the main thread.
package com.belvovik.mobileads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageLoader {
    private ImageLoader() {
    }

    public static class LoadThread extends Thread {
        private final String url;
        private final ImageView imageView;
        private final Runnable onLoaded;

        public LoadThread(String url, ImageView imageView, Runnable onLoaded) {
            this.url = url;
            this.imageView = imageView;
            this.onLoaded = onLoaded;
        }

        @Override
        public void run() {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        onLoaded.run();
                    }
                });
            } catch (IOException e) {
                Log.e("[Belvovik_SDK]", "Image load failed: " + url, e);
            }
        }
    }
}
