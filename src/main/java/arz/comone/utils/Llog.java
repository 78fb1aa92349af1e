package arz.comone.utils;

import android.util.Log;

import java.util.Locale;

/**
 * 日志工具类
 * <p>
 * verbose/debug/info/waring/error write under the app tag; d/i/w are short forms of debug, info and
 * waring. The methods ending in "m" (vm/dm/im/wm/em) are for the media pipeline (stream reading,
 * decoding, recording), which logs per frame, and write under their own tag so that they can be
 * filtered apart. A message followed by arguments is formatted with String.format.
 */
public class Llog {

    public static final String TAG = "ComOne";

    public static final String TAG_MEDIA = "ComOneMedia";

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.getDefault(), format, args);
        } catch (Exception e) {
            // A pattern that does not fit its arguments is still logged, followed by them.
            StringBuilder sb = new StringBuilder(String.valueOf(format));
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void waring(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void waring(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void w(String msg) {
        waring(msg);
    }

    public static void vm(String msg) {
        Log.v(TAG_MEDIA, String.valueOf(msg));
    }

    public static void dm(String msg) {
        Log.d(TAG_MEDIA, String.valueOf(msg));
    }

    public static void im(String msg) {
        Log.i(TAG_MEDIA, String.valueOf(msg));
    }

    public static void wm(String msg) {
        Log.w(TAG_MEDIA, String.valueOf(msg));
    }

    public static void em(String msg) {
        Log.e(TAG_MEDIA, String.valueOf(msg));
    }
}
