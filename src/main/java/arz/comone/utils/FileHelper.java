/*
 * Turns byte counts into short size strings and loads image files into bitmaps. getLocalImage
 * checks that the file exists before decoding it. Every number is formatted through a
 * DecimalFormat built with US symbols, so the decimal separator does not change with the phone's
 * language.
 */
package arz.comone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件辅助类：大小格式化、读取本地图片
 */
public class FileHelper {

    /**
     * Binary units: each unit is 1024 times the one before, so 1536 bytes is 1.5 KB, not 1.536.
     */
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    /**
     * 格式化文件大小，例如 0 给 "0B"，1536 给 "1.50KB"，3 * 1024 * 1024 给 "3.00MB"
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = decimalFormat("#0.00");
        if (size <= 0) {
            return "0B";
        } else if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            // Example: 1536 is below MB, so 1536 / 1024 = 1.5, and the pattern "#0.00" turns that
            // into "1.50KB".
            return df.format((double) size / KB) + "KB";
        } else if (size < GB) {
            return df.format((double) size / MB) + "MB";
        } else {
            // There is no larger unit, so a terabyte or more stays in GB, e.g. 2048 GB gives
            // "2048.00GB".
            return df.format((double) size / GB) + "GB";
        }
    }

    /**
     * 以 KB 为单位格式化大小，例如 (1536, "#0.0") 给 "1.5KB"
     *
     * @param size    字节数
     * @param pattern DecimalFormat 格式
     */
    public static String formatFileSizeKB(long size, String pattern) {
        // Unlike formatFileSize, zero and negative sizes get no special case here; they are
        // divided and formatted like any other value.
        return decimalFormat(pattern).format((double) size / KB) + "KB";
    }

    /**
     * 读取本地图片；路径为空、文件不存在或无法解码时返回 null
     */
    public static Bitmap getLocalImage(String path) {
        if (!isExist(path)) {
            return null;
        }
        try {
            // Data that cannot be decoded already yields null; catching OutOfMemoryError makes an
            // image too big for the heap also yield null instead of crashing.
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Llog.error("读取图片内存不足: " + path);
            return null;
        }
    }

    /**
     * 文件是否存在
     */
    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The decimal point is always '.', whatever the phone's locale. */
    private static DecimalFormat decimalFormat(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }
}
