package arz.comone.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import arz.comone.utils.Llog;

import cn.fuego.uush.R;

/**
 * Pop-up that shows the amount to pay and lets the user pick how to pay. The picked type is the
 * payment channel name ("alipay" or "wx") and is reported through onTypePicked as soon as it is
 * chosen; the confirm button stays disabled until a type has been picked.
 */
public class DialogPay implements View.OnClickListener {

    /** 支付宝 */
    public static final String PAY_TYPE_ALIPAY = "alipay";
    /** 微信支付 */
    public static final String PAY_TYPE_WX = "wx";

    public PopupWindow popupWindow;
    private OnPayTypePickListener onPayTypePickListener;
    private Button confirmBtn;

    public Activity mActivity;

    public DialogPay(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param payTip                金额提示文本
     * @param onPayTypePickListener 选择回调
     */
    public DialogPay showPicPayType(String payTip, OnPayTypePickListener onPayTypePickListener) {
        this.onPayTypePickListener = onPayTypePickListener;

        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_pay_type, null);
        // Covers the whole window, so the screen behind cannot be touched while it shows.
        popupWindow = new PopupWindow(contentView, -1, -1);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        TextView amountTV = (TextView) contentView.findViewById(R.id.dialog_pay_amount_tv);
        amountTV.setText(payTip);

        RadioGroup payTypeRG = (RadioGroup) contentView.findViewById(R.id.dialog_pay_type_rg);
        payTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String payType = null;
                switch (checkedId) {
                    case R.id.dialog_pay_type_alipay_rb:
                        payType = PAY_TYPE_ALIPAY;
                        break;
                    case R.id.dialog_pay_type_wx_rb:
                        payType = PAY_TYPE_WX;
                        break;
                }
                if (payType != null) {
                    Llog.debug("选择支付方式：" + payType);
                    confirmBtn.setEnabled(true);
                    if (DialogPay.this.onPayTypePickListener != null) {
                        DialogPay.this.onPayTypePickListener.onTypePicked(payType);
                    }
                }
            }
        });

        confirmBtn = (Button) contentView.findViewById(R.id.dialog_pay_confirm_btn);
        confirmBtn.setEnabled(false);
        confirmBtn.setOnClickListener(this);
        contentView.findViewById(R.id.dialog_pay_close_btn).setOnClickListener(this);

        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_pay_close_btn:
                Llog.debug("支付对话框 关闭");
                if (onPayTypePickListener != null) {
                    onPayTypePickListener.onCancel(v);
                }
                break;
            case R.id.dialog_pay_confirm_btn:
                Llog.debug("支付对话框 确认");
                if (onPayTypePickListener != null) {
                    onPayTypePickListener.onConfirm(v);
                }
                break;
        }
    }

    /**
     * Call only after showPicPayType.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * onTypePicked comes on each pick, onConfirm from the confirm button and onCancel from the
     * close button; the last two run after the pop-up is dismissed.
     */
    public interface OnPayTypePickListener {

        public void onConfirm(View view);

        public void onCancel(View view);

        public void onTypePicked(String type);
    }
}
