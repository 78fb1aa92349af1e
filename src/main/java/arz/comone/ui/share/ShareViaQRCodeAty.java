/*
 * Shows a share code as a QR image so another user can scan it. jump passes the code as the
 * "qr_code" extra and initRes supplies the layout and title through activityRes. onCreate fills
 * the how-to tip with the app name, renders the code with QRCodeCreator, and shows a tip and
 * closes the screen if rendering throws WriterException.
 */
package arz.comone.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.utils.Llog;
import arz.comone.utils.QRCodeCreator;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import com.google.zxing.WriterException;

/**
 *  当前设备分享码的二维码
 */
public class ShareViaQRCodeAty extends BaseActivtiy {
    public static void jump(Context context, String shareCode) {
        Intent intent = new Intent(context, ShareViaQRCodeAty.class);
        intent.putExtra("qr_code", shareCode);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.share_device_via_qr_code);
        activityRes.setName(getString(R.string.share_device_via_qr_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipTV = (TextView) findViewById(R.id.share_device_via_qr_tip_how_tv);
        tipTV.setText(String.format(getString(R.string.share_device_qr_tip_how_to_share), getString(R.string.app_name_comone)));
        // 取出 二维码 生成二维码， 设置显示二维码
        try {
            // Read with getSerializableExtra and cast, which works because jump stored a String,
            // itself Serializable.
            String shareCode = (String) getIntent().getSerializableExtra("qr_code");
            Llog.debug("收到的："+shareCode);
            Bitmap qrBitmap = QRCodeCreator.create(shareCode);
            ImageView imageView = (ImageView) findViewById(R.id.share_device_via_qr_iv);
            imageView.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            TipToast.show(this, getString(R.string.error_code_msg_unknown));
            finish();
        }
    }
}
