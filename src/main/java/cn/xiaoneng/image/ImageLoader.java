/*
 * Loads images into ImageView or WebView targets through one shared instance. display picks the
 * URL, then applyCached tries a resource or memoryCache on the calling thread; if that fails, a
 * LoadTask runs on the pool. LoadTask calls getBitmap, which decodes a local file or downloads it
 * first, then caches the bitmap and posts a UiUpdater to the UI thread. viewUrls keeps the newest
 * URL asked for each view, so isViewStale lets both threads drop results for reused views. The
 * mode number picks branches: 5 downloads a file for a WebView, 4 takes its file from DiskCache, 6
 * shows grayscale, and 3 and 7 skip the cache lookup.
 */
package cn.xiaoneng.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.xiaoneng.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Created once by getInstance and kept for the life of the process, together with the first
     * Context it was given.
     */
    private static ImageLoader instance;
    private int screenWidth;
    private Context context;
    private DiskCache diskCache;
    /**
     * Shared by every request: each display call replaces it, so UiUpdater notifies whichever
     * handler was passed last.
     */
    Handler handler;
    /**
     * Maps each view to the URL it should show. The map has weak keys so views can be collected,
     * and it is synchronized because worker threads read it through isViewStale.
     */
    private Map viewUrls = Collections.synchronizedMap(new WeakHashMap());
    Executor executor;
    /**
     * URLs being fetched right now. It is read and changed only inside the LoadTask.class lock.
     */
    HashSet pendingKeys;
    MemoryCache memoryCache = new MemoryCache();
    private boolean networkEnabled = true;
    private boolean offlineMode = false;

    private ImageLoader(Context context) {
        this.context = context;
        // Passed as both the width and the height limit when sampling decoded bitmaps.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Unbounded cached pool, so each queued load gets a thread at once.
        this.executor = Executors.newCachedThreadPool(new NamedThreadFactory(6, "xn-imload"));
        this.pendingKeys = new HashSet();
    }

    /**
     * Draws the source through a zero-saturation colour matrix onto a new bitmap of the same size,
     * so the source is left unchanged.
     */
    Bitmap toGrayscale(Bitmap srcBitmap) {
        int height = srcBitmap.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(srcBitmap.getWidth(), height, Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0F);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(srcBitmap, 0.0F, 0.0F, paint);
        return bmpGrayscale;
    }

    /**
     * Returns null when the file cannot be opened or decoded, or when the retry after running out
     * of memory fails too. All errors are logged, not thrown.
     */
    private static Bitmap decodeSampledFile(File f, int reqWidth, int reqHeight) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels, so the sample
            // size can be chosen before the real decode.
            o.inJustDecodeBounds = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inPurgeable = true;
            o.inInputShareable = true;
            try (FileInputStream fs = new FileInputStream(f)) {
                BitmapFactory.decodeStream(fs, null, o);
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // For example, if the calculator returns 2, the decode keeps every second pixel in
            // each direction, giving a quarter of the pixels.
            o2.inSampleSize = SampleSizeCalculator.calculateInSampleSize(o, reqWidth, reqHeight);
            try {
                o2.inPreferredConfig = Bitmap.Config.RGB_565;
                o2.inPurgeable = true;
                o2.inInputShareable = true;
                o2.inJustDecodeBounds = false;
                try (FileInputStream fs = new FileInputStream(f)) {
                    bm = BitmapFactory.decodeStream(fs, null, o2);
                }
            } catch (OutOfMemoryError oom) {
                // One retry with a four-times coarser sample, so a sample of 2 becomes 8; an error
                // on this retry leaves this method.
                o2.inSampleSize *= 4;
                try (FileInputStream fs = new FileInputStream(f)) {
                    bm = BitmapFactory.decodeStream(fs, null, o2);
                }
            }
        } catch (Exception e) {
            Logger.error("Exception decodeFile ", e.toString());
        }
        return bm;
    }

    /**
     * Returns the local copy when it decodes. Otherwise it downloads a network URL over that copy
     * and decodes the result. Returns null when there is nothing usable, when the server answers
     * other than 200, or on any exception.
     */
    Bitmap getBitmap(String localDir, String imageUrl, int width, int height, int type) {
        Bitmap bitmap = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            File f;
            if (type == 4) {
                this.diskCache = new DiskCache(this.context);
                f = this.diskCache.getFile(imageUrl);
            } else {
                // Splits the path at its last slash, so "/sdcard/img/a.png" becomes directory
                // "/sdcard/img/" and file "a.png", and the directory is created if missing.
                f = buildFile(localDir.substring(0, localDir.lastIndexOf("/") + 1), localDir.substring(localDir.lastIndexOf("/") + 1));
            }

            // Only files from 1 byte up to just under 1 MiB are decoded from disk; an empty or
            // larger file falls through to a new download.
            if ((f.length() > 0L) && (f.length() < 1048576L)) {
                bitmap = decodeSampledFile(f, width, height);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            // A local path or other non-network URL cannot be fetched, so the null from the failed
            // local decode is returned.
            if (!URLUtil.isNetworkUrl(imageUrl)) {
                return bitmap;
            }
            // Non-ASCII characters must be percent-encoded before URL can parse the address.
            imageUrl = encodeUrl(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                is = conn.getInputStream();
                // Overwrites the local file. The stream is closed before decoding so every byte is
                // on disk when it is read back. A partial copy is deleted, not decoded, so the next
                // call downloads again.
                os = new FileOutputStream(f);
                boolean copied = copyStream(is, os);
                os.close();
                if (copied) {
                    bitmap = decodeSampledFile(f, width, height);
                } else {
                    f.delete();
                }
            } else {
                Logger.error("Exception  ", "responseCode=" + responseCode + ",responseMessage=" + conn.getResponseMessage());
            }
        } catch (Exception ex) {
            Logger.error("Exception getBitmap ", imageUrl + "," + ex.toString());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                Logger.error("Exception getBitmap finally ", ex.toString());
            }
        }
        return bitmap;
    }

    /**
     * Synchronized so two threads calling at the same time cannot build two loaders; later Context
     * arguments are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the absolute path of filePath, or null if an exception is thrown. A file that
     * already exists is reused without a network call.
     */
    String downloadFile(String filePath, String imageUrl) {
        String path = null;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                path = f.getAbsolutePath();
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                conn.setDoInput(true);
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = is.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fos.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        // A partial file is not kept, or a later call would take it as complete.
                        f.delete();
                        throw e;
                    } finally {
                        is.close();
                        fos.close();
                    }
                }
                path = f.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.error("Exception loadGIF ", e.toString());
        }
        return path;
    }

    /**
     * Copies until end of stream. Returns false after an IO error, which is logged, so the caller
     * can tell a partial copy from a complete one.
     */
    private static boolean copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = is.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.error("Exception CopyStream ", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Bundles the arguments into a request and queues it, so the caller's thread does not wait on
     * disk or network.
     */
    private void loadAsync(String localPath, String url, ImageView imageView, WebView webView, int width, int placeholder, int mode) {
        ImageRequest request = new ImageRequest(this, localPath, url, imageView, webView, width, placeholder);
        LoadTask task = new LoadTask(this, request, mode);
        this.executor.execute(task);
    }

    private void loadImage(String localPath, String url, ImageView imageView, WebView webView, int defaultResId, int width, int placeholder, int mode) {
        Logger.debug("头像测试", "开始，localdir，url=" + localPath + "," + url);
        // The background load starts only when applyCached did not already put something on the
        // view.
        if ((!applyCached(localPath, url, imageView, defaultResId, mode)) && (this.networkEnabled)) {
            loadAsync(localPath, url, imageView, webView, width, placeholder, mode);
        }
    }

    /**
     * Returns true when the view is already handled. The order matters: mode 5 returns before the
     * view is registered, and the "localresid" path shows the resource without registering a URL.
     * Every other call records the URL before any early return, so later stale checks compare
     * against it.
     */
    private boolean applyCached(String localPath, String url, ImageView imageView, int defaultResId, int mode) {
        if (mode == 5) {
            return false;
        }
        if ((localPath != null) && (localPath.equals("localresid"))) {
            imageView.setImageResource(defaultResId);
            return true;
        }
        this.viewUrls.put(imageView, url);
        if (mode == 3) {
            return false;
        }
        if (mode == 7) {
            return false;
        }
        // In offline mode the default resource is final, and no load is queued.
        if (this.offlineMode) {
            imageView.setImageResource(defaultResId);
            return true;
        }
        if (imageView == null) {
            return false;
        }
        // The default shows first, so a miss leaves it in place until the task finishes.
        imageView.setImageResource(defaultResId);
        Bitmap cached = this.memoryCache.get(url);
        if (cached == null) {
            return false;
        }
        // The cache holds colour bitmaps, so grayscale is applied on each use.
        if (mode == 6) {
            cached = toGrayscale(cached);
        }
        imageView.setImageBitmap(cached);
        return true;
    }

    /**
     * Creates the directory before building the File; the file itself is not created here.
     */
    private File buildFile(String dirPath, String fileName) {
        ensureDirectory(dirPath);
        File file = null;
        try {
            file = new File(dirPath + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Exception getFilePath ", e.toString());
        }
        return file;
    }

    private void ensureDirectory(String dirPath) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            Logger.error("Exception makeRootDirectory ", e.toString());
        }
    }

    /**
     * Returns null for null input. Each multi-byte character is replaced in every place it occurs,
     * so "é" becomes "%C3%A9", and the ASCII characters that follow are skipped by later steps.
     */
    public String encodeUrl(String url) {
        if (url != null) {
            String newURL = url;
            String original = null;
            int i = 0;
            try {
                while (i < newURL.length()) {
                    String ch = newURL.charAt(i) + "";
                    // multi-byte characters get percent-encoded
                    if (ch.getBytes().length > 1) {
                        original = newURL.substring(i, i + 1);
                        newURL = newURL.replace(original, URLEncoder.encode(original, "UTF-8"));
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = newURL;
        }
        return url;
    }

    /**
     * An empty or blank URL falls back to localdir, so a local-only image is keyed and checked by
     * its path.
     */
    public void display(int mode, String localdir, String url, ImageView imageView, WebView webView, int defaultResId, int placeholder, Handler handler) {
        if ((url == null) || (url.trim().length() == 0)) {
            url = localdir;
        }
        this.handler = handler;
        loadImage(localdir, url, imageView, webView, defaultResId, this.screenWidth, placeholder, mode);
    }

    /**
     * True when the view now waits for a different URL or is gone from the map, so a late result
     * must not overwrite it.
     */
    boolean isViewStale(ImageRequest request) {
        String current = (String) this.viewUrls.get(request.imageView);
        return (current == null) || (!current.equals(request.url));
    }
}
