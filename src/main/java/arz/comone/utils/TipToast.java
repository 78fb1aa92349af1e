/*
 * show drops a null context or empty text and hands the rest to showNow, which either creates the
 * shared Toast or rewrites the text and duration of the existing one. showErrorMsg turns an error
 * code into text first and then goes through show.
 */
package arz.comone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import arz.comone.restful.ErrorCodeUtil;

import cn.fuego.uush.R;

/**
 * 弹出提示工具类
 * <p>
 * One Toast is reused, so a new tip replaces the one on screen instead of queueing behind it. Tips
 * may be shown from any thread; they are posted to the main thread.
 */
public class TipToast {

    private static Toast toast;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示提示文字；空文字不显示
     */
    public static void show(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The static Toast keeps the context it was made with for as long as the class lives, so
        // the application context is used to avoid holding an Activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, msg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(appContext, msg);
                }
            });
        }
    }

    /**
     * 显示错误码对应的提示文字，没有对应文字时显示"未知错误"
     */
    public static void showErrorMsg(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String msg = ErrorCodeUtil.getMessageByErrorCode(context, errorCode);
        // For the SUCCESS code with no text, msg stays empty and show then displays nothing.
        if (TextUtils.isEmpty(msg) && errorCode != ErrorCodeUtil.SUCCESS) {
            msg = context.getString(R.string.error_code_msg_unknown);
        }
        Llog.info("错误码:" + errorCode + ", 提示:" + msg);
        show(context, msg);
    }

    private static synchronized void showNow(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
