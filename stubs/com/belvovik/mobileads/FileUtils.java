// Stand-in for the ad SDK's FileUtils: the folder for cached ad files and a stream copy.
package com.belvovik.mobileads;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
