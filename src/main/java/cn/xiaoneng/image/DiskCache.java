/*
 * Maps each image URL to a file in an "images" folder under the app's cache directory, named by
 * the URL's hashCode; the folder is created when the cache is made.
 */
package cn.xiaoneng.image;

import android.content.Context;

import java.io.File;

/**
 * Files of downloaded images in the app's cache folder, one file per URL.
 */
class DiskCache {
    private final File dir;

    DiskCache(Context context) {
        dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
    }

    File getFile(String url) {
        // Only builds the path; the file exists only if something has written it.
        return new File(dir, String.valueOf(url.hashCode()));
    }
}
