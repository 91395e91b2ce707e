/*
 * Two-level memory cache for bitmaps, plus helpers that decode bitmaps from disk. Bitmaps are
 * added to a strong, access-ordered map of at most 30 entries; when a 31st arrives, the least
 * recently used one moves into a static map of soft references that the garbage collector may
 * clear. Lookups try the strong map first, then the soft map. One instance is shared, and each
 * getInstance call resets the disk directory that getBitmapFromFile reads.
 */
package com.sina.sinakandian.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageViewUtils {

    private static final String LOG_TAG = "ImageViewUtils";

    public static ImageViewUtils instance = null;

    private final static int HARD_CACHE_CAPACITY = 30;
    /**
     * Holds bitmaps pushed out of the strong map; the collector may clear any of them under memory
     * pressure.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            HARD_CACHE_CAPACITY / 2);
    private File sdCardDirectory = null;

    private ImageViewUtils() {

    }

    public static synchronized ImageViewUtils getInstance(Context ctx) {
        if (instance == null) {
            instance = new ImageViewUtils();
        }
        // Runs on every call, not only the first, so the context of the latest caller decides
        // which directory getBitmapFromFile uses; GetImageTask passes null here.
        instance.sdCardDirectory = TaskController.getCacheFilesDirectory(ctx);
        return instance;
    }

    /**
     * Memory-only lookup keyed by activity ID plus URL, matching the keys GetImageTask stores; a
     * miss returns null rather than starting a download.
     */
    public Bitmap loadImageResource(GetImageTask task) {
        String url = task.getUrl();
        if (url == null) {
            return null;
        }
        // 首先在缓存中读取
       return  getBitmapFromCache(task.getmActivityID()+url);
    }

    /**
     * 从文件中获取图片
     * 
     * @param url
     * @return
     */
    public Bitmap getBitmapFromFile(String url, String tempFileName) {
        // A blank URL or blank file name returns null before any file is touched; beyond that
        // check, only the file name picks the file.
        if (url == null || "".equals(url.trim())) {
            return null;
        }
        if (tempFileName == null || "".equals(tempFileName.trim())) {
            return null;
        }

        Bitmap retImg = null;
        File tempFile = new File(sdCardDirectory, tempFileName);
        // 在SD卡中存在
        if (tempFile.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(tempFile);
                // A file that exists but cannot be decoded also yields null.
                retImg = BitmapFactory.decodeStream(fin);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, e.toString());
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.toString());
                    }
                }
            }
        }
        return retImg;
    }

    /**
     * 从离线文件中获取图片
     * 
     * @param url
     * @return
     */
    public Bitmap getBitmapFromSD(String url, String tempFileName) {
        if (url == null || "".equals(url.trim())) {
            return null;
        }
        if (tempFileName == null || "".equals(tempFileName.trim())) {
            return null;
        }

        Bitmap retImg = null;
        // Works like getBitmapFromFile but reads from the offline directory, which does not depend
        // on the instance's context.
        File tempFile = new File(TaskController.getOffLineDirectory(), tempFileName);
        // 在SD卡中存在
        if (tempFile.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(tempFile);
                retImg = BitmapFactory.decodeStream(fin);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, e.toString());
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.toString());
                    }
                }
            }
        }
        return retImg;
    }

    // 添加Bitmap到缓存中
    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // LinkedHashMap is not thread-safe, so every access to the strong map takes this lock.
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(url, bitmap);
            }
        }
    }

    // 从缓存中获取bitmap
    private Bitmap getBitmapFromCache(String url) {
        Bitmap retImg = null;
        // 首先尝试从缓存中获取图片
        synchronized (sHardBitmapCache) {
            // A recycled bitmap is treated as a miss and falls through to the soft map.
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null && !bitmap.isRecycled()) {
                // 访问顺序排列了，把最先访问的元素移动到尾部
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        // 其次从软引用中获取缓存
        final SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                // A soft hit is returned but not moved back into the strong map.
                retImg = bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(url);
            }
        }
        return retImg;
    }

    // 清除缓存
    public void clearCache() {
        synchronized (sHardBitmapCache) {
            Iterator<Bitmap> hardIter = sHardBitmapCache.values().iterator();
            while (hardIter.hasNext()) {
                Bitmap bitmap = hardIter.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Recycles every cached bitmap, so any view still showing one must not draw it
                    // again.
                    bitmap.recycle();
                }
            }
            sHardBitmapCache.clear();
        }
        synchronized (sSoftBitmapCache) {
            Iterator<SoftReference<Bitmap>> softIter = sSoftBitmapCache.values().iterator();
            while (softIter.hasNext()) {
                SoftReference<Bitmap> softBitmap = softIter.next();
                Bitmap bitmap = softBitmap.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            sSoftBitmapCache.clear();
        }
    }

    /**
     * clear bitmap cache which store in the hashmap
     * 
     * @param needToClear
     * @return void
     */
    public void clearCache(Vector<String> needToClear) {
        if (needToClear != null) {
            // Drops all soft entries first, whatever the keys, then recycles and removes only the
            // listed strong entries and empties the given vector.
            sSoftBitmapCache.clear();
            synchronized (sHardBitmapCache) {
                Iterator<String> iter = needToClear.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Bitmap bm = sHardBitmapCache.get(key);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    sHardBitmapCache.remove(key);
                }
            }
            needToClear.clear();
            synchronized (sSoftBitmapCache) {
                Iterator<SoftReference<Bitmap>> softIter = sSoftBitmapCache.values().iterator();
                while (softIter.hasNext()) {
                    SoftReference<Bitmap> softBitmap = softIter.next();
                    Bitmap bitmap = softBitmap.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                sSoftBitmapCache.clear();
            }
        }
    }

    /**
     * clear bitmap cache
     * 
     * @param url
     * @return void
     */
    public void clearCache(String url) {
        // Only the strong map is cleared for this key; a soft entry under the same key stays.
        if (url != null) {
            synchronized (sHardBitmapCache) {
                Bitmap bm = sHardBitmapCache.get(url);
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                sHardBitmapCache.remove(url);
            }
        }
    }

    /** 覆写LinkedHashMap方法，当Map中的元素数量多余硬缓存能存储的元素个数时，移除最老的元素加入到软引用中 */
    @SuppressWarnings("serial")
    private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2,
            0.75f, true) {
        // The strong map is an instance field while the soft map is static; its constructor's
        // third argument, true, gives access order, so the eldest entry is the least recently used
        // one.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // Evicts only past 30 entries; the eldest is wrapped in a soft reference rather than
            // recycled, so getBitmapFromCache may still find it.
            if (size() > HARD_CACHE_CAPACITY) {
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            }
            return false;
        }
    };
}
