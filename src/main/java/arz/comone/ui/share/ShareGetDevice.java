/*
 * Lets a user accept a device someone shared, by scanning a QR code with the camera, by picking a
 * QR image from the album, or by typing the share code. onCreate reads the launch type and reveals
 * either the scan panel or the code-entry panel. Camera reads and album images both feed
 * onQRCodeRead, which splits the text on '|' and, for a share QR, decodes the payload and calls
 * getSharedDevice, as the typed-code button also does. The isDecodingQR flag and the camera state
 * are shared between the reader callback, the lifecycle hooks and the request callbacks.
 */
package arz.comone.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import arz.comone.base.BaseActivtiy;
import arz.comone.constant.MyConstant;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.CryptByBase64;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.IOException;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  接受设备分享码页面
 */
public final class ShareGetDevice extends BaseActivtiy implements View.OnClickListener, QRCodeReaderView.OnQRCodeReadListener {

    // 操作类型
    // 通过扫描二维码使用分享信息
    public final static int TYPE_QR_CODE = 19;
    // 通过分享码使用分享信息
    public final static int TYPE_SHARE_CODE = 20;

    /**
     * The layout holds three panels (scan, code entry, success), and onCreate makes one visible by
     * type. qrView and vibrator are set only in QR mode and shareCodeInputET only in code mode, so
     * each is null in the other mode.
     */
    private RelativeLayout scanRLayout;
    private LinearLayout shareCodeLLayout;
    private LinearLayout tipSuccessLLayout;
    private QRCodeReaderView qrView;
    private Vibrator vibrator;
    private EditText shareCodeInputET;
    private Button confirmUseShareCodeBtn;
    private Button finishBtn;
    private ImageButton scanQrBackBtn;
    private ImageButton shareCodeBackBtn;
    // 是否正在解析码中， 防止重复回调
    private boolean isDecodingQR = false;
    // 操作类型
    private int type;

    /**
     * Starts the screen for a result under MyConstant.REQUEST_CODE.SCAN_QR_CODE, passing
     * TYPE_QR_CODE or TYPE_SHARE_CODE as the "type" extra that onCreate switches on.
     */
    public static void jump(Activity context, int type){
        Intent intent = new Intent(context, ShareGetDevice.class);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, MyConstant.REQUEST_CODE.SCAN_QR_CODE);
    }

    /**
     * Sets nothing, because this screen inflates its own layout with setContentView in onCreate.
     */
    @Override
    public void initRes() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_about_scan_qr_aty);
        scanRLayout = (RelativeLayout) findViewById(R.id.share_get_device_scan_qr_layout);
        shareCodeLLayout = (LinearLayout) findViewById(R.id.share_get_device_use_code_layout);
        tipSuccessLLayout = (LinearLayout) findViewById(R.id.share_get_device_tip_success_layout);
        confirmUseShareCodeBtn = (Button) findViewById(R.id.share_get_device_confirm_share_code_btn);
        finishBtn = (Button) findViewById(R.id.share_get_device_success_confirm_btn);
        scanQrBackBtn = (ImageButton) findViewById(R.id.share_get_device_scan_qr_title_back_ib);
        shareCodeBackBtn = (ImageButton) findViewById(R.id.share_get_device_use_code_title_back_ib);
        confirmUseShareCodeBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        scanQrBackBtn.setOnClickListener(this);
        shareCodeBackBtn.setOnClickListener(this);
        findViewById(R.id.share_get_device_pick_qr_pic_btn).setOnClickListener(this);
        // A missing extra yields 404, which matches neither case, so no panel is made visible.
        type = getIntent().getIntExtra("type", 404);
        switch (type){
            // 扫码获取分享设备
            case TYPE_QR_CODE:
                Llog.debug("扫描二维码，操作类型 = " + type);
                scanRLayout.setVisibility(View.VISIBLE);
                qrView = (QRCodeReaderView) findViewById(R.id.share_get_device_qr_reader_view);
                qrView.setQRDecodingEnabled(true);
                // Autofocus is retried every 1000 ms, and tapping the preview below forces an
                // extra focus pass.
                qrView.setAutofocusInterval(1000);
                qrView.setBackCamera();
                // Camera decodes arrive in onQRCodeRead; the camera itself is started in onResume,
                // not here.
                qrView.setOnQRCodeReadListener(this);
                qrView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qrView.forceAutoFocus();
                    }
                });
                // 震动器
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                break;
            // 使用分享码获取分享设备
            case TYPE_SHARE_CODE:
                Llog.debug("使用分享码，操作类型 = " + type);
                shareCodeInputET = (EditText) findViewById(R.id.share_get_device_input_share_code_et);
                shareCodeLLayout.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Shared entry point for camera reads and album images; decodePicQRViaUri passes an empty
     * points array, and points is not read here. Empty text closes the screen at once.
     */
    @Override
    public void onQRCodeRead(String qrCodeStr, PointF[] points) {
        // 处理分享码 #################################################
        // 1. 二维码中获取分享码
        if(TextUtils.isEmpty(qrCodeStr)){
            Llog.debug("二维码str为空");
            finish();
        } else if(isDecodingQR){ // 2.防止重复回调
            // 正在处理中，不予重复处理
        } else {
            // The flag is set before the camera stops, so reads that arrive afterwards are
            // dropped. In QR mode only a failed request (onError, or the failure dialog's confirm)
            // clears it again.
            isDecodingQR = true;
            qrView.stopCamera();
            vibrator.vibrate(200);
            Llog.info("扫描二维码得到的原始结果： " + qrCodeStr);
            // The pipe is escaped because split takes a regex, e.g. "uu.smart.home.QRcode|abc"
            // gives ["uu.smart.home.QRcode", "abc"].
            String[] splitType = qrCodeStr.split("\\" + "|");
            String qrType = splitType[0];
            Llog.debug("二维码类型：" + qrType);
            // The length check rejects a known prefix with no second segment; only the second
            // segment is decoded, and any further '|'-separated segments are ignored.
            if ("uu.smart.home.QRcode".equals(qrType) && splitType.length > 1) {
                // 2. 解析
                String shareCode = CryptByBase64.decrypt(splitType[1]);
                Llog.waring("分享码 ：" + shareCode);
                // 3. 发起网络请求
                getSharedDevice(shareCode);
            } else if("uu.smart.home.QRcode.tv.login".equals(qrType) && splitType.length > 1){
                // TV 登录二维码：仅解析并记录 TV 用户名
                String tvUserName = CryptByBase64.decrypt(splitType[1]);
                // A TV login code is only decoded and logged; no request is made and the screen
                // stays open.
                Llog.info("扫描的是TV用户名目上的登录二维码， tvUserName："+tvUserName);
                Llog.error("绑定TV用户与app用户的账号关系。 tvUserName:" + tvUserName);
            } else {
                // An unrecognised prefix, or a known one without a payload, shows a tip and closes the screen.
                TipToast.show(this, getResources().getString(R.string.share_about_scan_qr_tip_unknown_qr));
                Llog.waring("未知 二维码");
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 输入分享码
            case R.id.share_get_device_confirm_share_code_btn:
                // Trimmed so that a code of only spaces counts as empty and shows the tip below
                // instead of sending a request.
                String shareCode = shareCodeInputET.getText().toString().trim();
                Llog.debug("分享码：" + shareCode);
                if(!TextUtils.isEmpty(shareCode)){
                    getSharedDevice(shareCode);
                } else {
                    TipToast.show(this, getString(R.string.share_about_get_device_via_code_tip_null));
                }
                break;
            // These three cases fall through to the same finish().
            case R.id.share_get_device_scan_qr_title_back_ib:
                // 返回（在扫二维码状态下）
            case R.id.share_get_device_use_code_title_back_ib:
                // 返回 (在输入分享码状态下)
            case R.id.share_get_device_success_confirm_btn:
                // 成功后 点击【确定】
                finish();
                break;
            case R.id.share_get_device_pick_qr_pic_btn:
                // 从相册获取二维码图片，并解析
                Llog.debug("从相册选择二维码");
                pickAlbumPic();
                break;
            default:
        }
    }

    /**
     * qrView is non-null only in QR mode, so the camera runs only there. Android calls
     * onActivityResult before onResume, so after an album image is handled the camera starts again
     * here, while isDecodingQR may still block new reads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // start camera
        if(qrView != null)
            qrView.startCamera();
    }

    /**
     * Releases the camera whenever the screen leaves the foreground, including while the album
     * picker is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(qrView != null)
            // stop camera
            qrView.stopCamera();
    }

    /**
     * 通过分享码获取分享的设备
     * @param shareCode 分享码
     */
    private void getSharedDevice(final String shareCode) {
        // Shows the busy state before the request; onError or onCompleted ends it with busyFinish.
        busyingNoBack(null);
        UURequest uuRequest = new UURequest();
        // 设备分享码
        uuRequest.setObj(shareCode);
        // The call runs on an io thread and delivers on the main thread, because every callback
        // touches views, toasts or dialogs.
        UUService.getInstance().createService(IDeviceRestful.class)
                .getShareDeviceByCode(uuRequest)
                .subscribeOn(Schedulers.io())//请求网络
                .observeOn(AndroidSchedulers.mainThread())//主线程
                .subscribe(new Subscriber<UUResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        busyFinish();
                        Llog.error("分享码请求失败：" + e);
                        TipToast.showErrorMsg(ShareGetDevice.this, ErrorCodeUtil.ERROR_NET_FAIL);
                        // In code mode nothing is reset, and the typed code stays in the field for
                        // another try.
                        if(type == TYPE_QR_CODE && qrView != null){
                            isDecodingQR = false;
                            qrView.startCamera();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        busyFinish();
                    }

                    @Override
                    public void onNext(UUResponse uuResponse) {
                        // Success replaces whichever input panel was visible with the success
                        // panel, whose button closes the screen.
                        if (uuResponse.isSuccess()){
                            // 成功
                            Llog.debug("二维码分享的设备 获取成功");
                            scanRLayout.setVisibility(View.GONE);
                            shareCodeLLayout.setVisibility(View.GONE);
                            tipSuccessLLayout.setVisibility(View.VISIBLE);
                        } else {
                            Llog.debug("二维码分享的设备 获取失败:" + ErrorCodeUtil.getMessageByErrorCode(ShareGetDevice.this, uuResponse.getErrorCode()));
                            // Failure shows the server error message in a dialog. In QR mode,
                            // confirming it clears the flag and restarts the camera so the user
                            // can scan again, while cancelling leaves both as they are.
                            new DialogUUCommon(ShareGetDevice.this).showFailConfirm(ErrorCodeUtil.getMessageByErrorCode(ShareGetDevice.this, uuResponse.getErrorCode()), new DialogUUCommon.OnDialogPickListener() {
                                @Override
                                public void onConfirm(View view) {
                                    if(type == TYPE_QR_CODE && qrView != null){
                                        isDecodingQR = false;
                                        qrView.startCamera();
                                    }
                                }

                                @Override
                                public void onCancel(View view) {
                                }
                            });
                        }
                    }
                });
    }

    // 从二维码图片中取得分享码
    // 规格限制：像素 (400, 400) px = 160000 px
    /* 
    * 超过像素上限时按比例缩小图片
    */
    public static Bitmap getSmallerBitmap(Bitmap bitmap)  {
        // Integer division counts how many 160000-pixel blocks the image holds. Above 1, both axes
        // are scaled by 1/sqrt(size), so the area shrinks by about that factor, e.g. 1600x1200 =
        // 1920000 pixels gives size 12, a scale of about 0.289 and a result of about 462x346, near
        // 160000 pixels. Images under 320000 pixels give size 0 or 1 and are returned unchanged.
        int size = bitmap.getWidth() * bitmap.getHeight() / 160000;
        if (size > 1) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) (1 / Math.sqrt(size)),
                    (float) (1 / Math.sqrt(size)));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Request code passed to Matisse in pickAlbumPic and matched in onActivityResult.
     */
    public static final int SELECT_PHOTOS = 2423;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and any other request code.
        if (requestCode == SELECT_PHOTOS && resultCode == RESULT_OK && data != null){
            List<Uri> uris = Matisse.obtainResult(data);
            List<String> paths = Matisse.obtainPathResult(data);
            Llog.debug("matisse返回， uri：" + uris + ";\npath:" + paths);
            // 取 selected第一张图片即可
            Uri sourceUri = uris.get(0);
            Llog.debug("选择的图片的uri：" + sourceUri);
            // 解码二维码
            decodePicQRViaUri(sourceUri);
        }
    }

    private void pickAlbumPic() {
        // Opens the Matisse picker limited to image types, with Glide loading the thumbnails; the
        // selection comes back through onActivityResult under SELECT_PHOTOS.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(false)
                .imageEngine(new GlideEngine())
                .forResult(SELECT_PHOTOS);
    }

    /**
     * 解析图片中的二维码
     * @param sourceUri 图片的uri
     */
    private void decodePicQRViaUri(Uri sourceUri) {
        // Loads the image, shrinks it with getSmallerBitmap, copies its pixels into an int array
        // and hands them to ZXing's hybrid binarizer and reader. Decoded text goes through
        // onQRCodeRead exactly as a camera read does. Not-found, checksum and format failures each
        // show the same no-QR tip, and an IOException while loading only prints its stack trace.
        try {
            Bitmap bitmap =MediaStore.Images.Media.getBitmap(this.getContentResolver(), sourceUri);
            bitmap = getSmallerBitmap(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel in row-major order with a stride of width, the layout
            // RGBLuminanceSource takes.
            int[] data = new int[width * height];
            bitmap.getPixels(data, 0, width, 0, 0, width, height);
            RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, data);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
            try {
                // With no hints, MultiFormatReader is not limited to QR, so text from other
                // barcode formats can also reach onQRCodeRead.
                Reader reader = new MultiFormatReader();
                Result result = reader.decode(binaryBitmap);
                // The text is logged after onQRCodeRead, which may already have finished the
                // screen or started a request.
                onQRCodeRead(result.getText(), new PointF[0]);
                Llog.debug("识别图片二维码结果：" + result.getText());
            } catch (NotFoundException e) {
                Llog.error("onActivityResult: notFind");
                TipToast.show(this, getString(R.string.share_get_device_tip_no_qr_in_pic));
                e.printStackTrace();
            } catch (ChecksumException e) {
                Llog.error("校验错误");
                TipToast.show(this, getString(R.string.share_get_device_tip_no_qr_in_pic));
                e.printStackTrace();
            } catch (FormatException e) {
                Llog.error("格式错误");
                TipToast.show(this, getString(R.string.share_get_device_tip_no_qr_in_pic));
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
