/*
 * Shows short SD card tips as a popup under an anchor view. Both public methods build the text and
 * pass it to show, which shows a white-on-translucent-black TextView popup, or falls back to a
 * toast when the anchor cannot host one. The returned window, or null after a toast, lets the
 * caller dismiss it early.
 */
package arz.comone.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import arz.comone.p2pcry.model.SDCardInfoModel;

import cn.fuego.uush.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 回放界面的 SD 卡提示小窗：显示在锚点控件（日期按钮）下方，点击窗外关闭
 */
public class PopwinUtils {

    /** How long an auto-dismissed tip stays, in milliseconds. */
    private static final long AUTO_DISMISS_MS = 3000;

    /**
     * SD 卡信息：卡上录像的起止时间
     *
     * @param anchor     小窗显示在它下方
     * @param sdCardInfo 设备返回的 SD 卡信息（时间以秒计）
     */
    public static PopupWindow showSDCardInfoPopwin(Activity activity, View anchor, SDCardInfoModel sdCardInfo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // The device gives seconds and Date takes milliseconds; the 1000L factor keeps the product
        // in long arithmetic, so a large seconds value cannot overflow an int.
        long startMs = sdCardInfo.getStartTime() * 1000L;
        long endMs = sdCardInfo.getEndTime() * 1000L;
        String text = activity.getString(R.string.sdcard_info_pop_record_range,
                format.format(new Date(startMs)), format.format(new Date(endMs)));
        return show(activity, anchor, text, false);
    }

    /**
     * 提示设备没有 SD 卡
     *
     * @param anchor      小窗显示在它下方
     * @param autoDismiss 几秒后自动关闭
     */
    public static PopupWindow showTipNoSDCardPopwin(Activity activity, View anchor, boolean autoDismiss) {
        return show(activity, anchor, activity.getString(R.string.sdcard_info_pop_no_sdcard), autoDismiss);
    }

    private static PopupWindow show(Activity activity, View anchor, String text, boolean autoDismiss) {
        // showAsDropDown needs the anchor attached to a window, which a null window token rules
        // out; a finishing activity also gets the toast instead.
        if (activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            // Not attached (yet or any more): fall back to a toast.
            TipToast.show(activity, text);
            return null;
        }
        int padding = DensityUtil.dip2px(activity, 12);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);

        // The last argument makes the window focusable, so it takes key events such as back while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(textView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for touches outside to close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
        Llog.debug("SD卡提示:" + text);
        if (autoDismiss) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user may already have closed the window by touching outside it, so it is
                    // dismissed only while it is still showing.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }, AUTO_DISMISS_MS);
        }
        return popupWindow;
    }
}
