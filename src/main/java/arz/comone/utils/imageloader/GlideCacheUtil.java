package arz.comone.utils.imageloader;

import android.content.Context;
import android.os.Looper;

import arz.comone.utils.Llog;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide 图片缓存：磁盘缓存的大小与清除
 */
public class GlideCacheUtil {

    /** The longest the main thread waits for the disk cache to be cleared. */
    private static final long CLEAR_WAIT_MS = 5000;

    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    private GlideCacheUtil() {
    }

    /**
     * 清除图片磁盘缓存。Glide clears its disk cache only off the main thread; called on the main
     * thread this clears it on a worker and waits for it (at most CLEAR_WAIT_MS), so a size read
     * right after sees the cleared cache.
     */
    public void clearImageDiskCache(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Glide.get(appContext).clearDiskCache();
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }, "glide-clear-disk-cache");
        worker.start();
        try {
            worker.join(CLEAR_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Llog.info("清除图片缓存完成");
    }

    /**
     * 图片磁盘缓存的字节数
     */
    public long getCacheSizeNoFormat(Context context) {
        File cacheDir = Glide.getPhotoCacheDir(context);
        return cacheDir == null ? 0 : getFolderSize(cacheDir);
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
