/*
 * Memory cache of bitmaps keyed by URL or path, limited to an eighth of the heap. Its map keeps
 * entries in access order, so trimToSize drops the least recently used first, and currentSize
 * tracks the sum of entry sizes.
 */
package cn.xiaoneng.image;

import android.graphics.Bitmap;

import cn.xiaoneng.util2.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * The true third argument orders entries by access, so each get moves an entry to the end.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5F, true));
    private long maxSize = 500000L;
    private long currentSize = 0L;

    public MemoryCache() {
        // Replaces the 500000 default; a 256 MiB heap gives a limit of 32 MiB.
        setMaxSize(Runtime.getRuntime().maxMemory() / 8L);
    }

    /**
     * Removes entries from the oldest end until the total is at or below maxSize.
     */
    private void trimToSize() {
        Logger.debug("MemoryCache", "cache size=" + currentSize + " length=" + cache.size());
        if (currentSize > maxSize) {
            Iterator iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = (Map.Entry) iterator.next();
                currentSize -= sizeOf(entry.getValue());
                iterator.remove();
                if (currentSize > maxSize) {
                    continue;
                }
                break;
            }
            Logger.debug("MemoryCache", "Clean cache. New size " + cache.size());
        }
    }

    long sizeOf(Bitmap bitmap) {
        // For example, a 100x100 RGB_565 bitmap has 200-byte rows, so it counts as 20000 bytes.
        return bitmap == null ? 0L : bitmap.getRowBytes() * bitmap.getHeight();
    }

    public Bitmap get(String id) {
        try {
            if (!cache.containsKey(id)) {
                return null;
            }
            return cache.get(id);
        } catch (Exception e) {
        }
        return null;
    }

    public void setMaxSize(long size) {
        maxSize = size;
        Logger.debug("MemoryCache", "MemoryCache will use up to " + this.maxSize / 1024.0 / 1024.0 + "MB");
    }

    public void put(String key, Bitmap bitmap) {
        try {
            if (cache.containsKey(key)) {
                // The old bitmap's size is taken off first, so replacing a key does not count it
                // twice.
                currentSize -= sizeOf(cache.get(key));
            }
            cache.put(key, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void remove(String key) {
        // A missing key removes null, which counts as zero.
        currentSize -= sizeOf(cache.remove(key));
    }
}
