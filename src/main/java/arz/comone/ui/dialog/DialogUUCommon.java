/*
 * Shows a full-screen popup over the current activity with a type icon, a message, a confirm
 * button and an optional close button, then reports which button was pressed. The shortcut methods
 * pick a success or warning icon and delegate to show, which stores the listener, inflates the
 * layout, builds a new PopupWindow and returns this for chaining. onClick dismisses the popup
 * first and then forwards to onConfirm or onCancel based on the clicked view's id. Each show call
 * overwrites popupWindow and the listener, so dismiss and onClick act on the most recent popup.
 * dismiss needs show to have run first, because popupWindow is only assigned there.
 */
package arz.comone.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import arz.comone.utils.Llog;

import cn.fuego.uush.R;

public class DialogUUCommon implements View.OnClickListener {

    /**
     * Replaced by every call to show; dismiss works on whichever popup was created last.
     */
    public PopupWindow popupWindow;
    private OnDialogPickListener onDialogPickListener;

    public Activity mActivity;

    public DialogUUCommon(Activity activity) {
        this.mActivity = activity;
    }


    /**
     * Confirm-only variants hide the close button and use the default button label.
     */
    public DialogUUCommon showSuccessConfirm(String content) {
        return show(R.drawable.icon_config_device_result_success, content, null,
                false, null);
    }

    public DialogUUCommon showSuccessConfirm(String content,
                                       OnDialogPickListener onDialogPickListener) {
        return show(R.drawable.icon_config_device_result_success, content,
                null, false, onDialogPickListener);
    }

    public DialogUUCommon showFailConfirm(String content) {
        return show(R.drawable.dialog_icon_type_warnning, content,
                null, false, null);
    }

    public DialogUUCommon showFailConfirm(String content,
                                    OnDialogPickListener onDialogPickListener) {
        return show(R.drawable.dialog_icon_type_warnning, content,
                null, false, onDialogPickListener);
    }

    /**
     * Only shortcut with a visible close button, so only this one can lead to onCancel.
     */
    public DialogUUCommon showWarning(String content, String confirmStr,
                                OnDialogPickListener onDialogPickListener) {
        return show(R.drawable.dialog_icon_type_warnning, content,
                confirmStr, true, onDialogPickListener);
    }


    /**
     * @param typeIconResID  图片资源
     * @param tipMessage     文本内容
     * @param confirmBtnText 确定按钮文本
     * @param isCancelable   是否可取消, 决定右上角关闭按钮的显示
     */
    public DialogUUCommon show(int typeIconResID, String tipMessage, String confirmBtnText,
                         boolean isCancelable, OnDialogPickListener onDialogPickListener) {

        this.onDialogPickListener = onDialogPickListener;

        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_uu_common, null);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height, so the popup covers
        // the whole window.
        popupWindow = new PopupWindow(contentView, -1, -1);
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);  //设置非PopupWindow区域不可触摸

        ImageView typeIconIV = (ImageView) contentView.findViewById(R.id.dialog_type_icon_iv);
        typeIconIV.setImageResource(typeIconResID);
        TextView tipTV = (TextView) contentView.findViewById(R.id.dialog_tip_tv);
        tipTV.setText(tipMessage);
        Button confirmBtn = (Button) contentView.findViewById(R.id.dialog_confirm_btn);
        // A null or empty label falls back to the btn_confirm string resource.
        if (!TextUtils.isEmpty(confirmBtnText)) {
            confirmBtn.setText(confirmBtnText);
        } else {
            confirmBtn.setText(R.string.btn_confirm);
        }
        confirmBtn.setOnClickListener(this);


        ImageView closeBtn = (ImageView) contentView.findViewById(R.id.dialog_close_btn);
        // When not cancelable, the whole close container is made INVISIBLE, so it keeps its space,
        // and the close button gets no listener.
        if (isCancelable) {
            closeBtn.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.dialog_close_view_l_layout).setVisibility(View.INVISIBLE);
        }
        popupWindow.setBackgroundDrawable(null);
        // The anchor is the first child of the activity's content frame; Gravity.CENTER with zero
        // offsets centres the popup in the window.
        popupWindow.showAtLocation(((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Llog.debug("统一对话框要消失了");
            }
        });

        return this;
    }


    @Override
    public void onClick(View v) {
        // Dismissing before dispatch means a listener that calls show again gets a new popup that
        // this click does not close.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                Llog.debug("关闭按钮");
                if (onDialogPickListener != null) {
                    onDialogPickListener.onCancel(v);
                }
                break;
            case R.id.dialog_confirm_btn:
                Llog.debug("确认按钮");
                if (onDialogPickListener != null) {
                    onDialogPickListener.onConfirm(v);
                }
                break;
        }
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    /**
     * Both callbacks receive the clicked view; onCancel comes only from the close button.
     */
    public interface OnDialogPickListener {

        public void onConfirm(View view);

        public void onCancel(View view);
    }


}
