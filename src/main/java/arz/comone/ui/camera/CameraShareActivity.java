/*
 * Lets the master user of one camera share it with other users and shows who already has access.
 * The device arrives as an intent extra from jump, is stamped with the current user as master and
 * permission 1 in initRes, and is then sent as the request body by both the phone-share and the
 * share-code calls. The shareType field, set in onClick, decides what happens once a share code
 * comes back: QR code screen, SMS app, WeChat image or WeChat text. A phone share that fails
 * because the user does not exist switches shareType to the SMS path, so the next confirm texts a
 * share code instead. The shared-user list is reloaded in onResume and after each successful phone
 * share.
 */
package arz.comone.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import arz.comone.base.ListActivity;
import arz.comone.beans.ConditionTypeEnum;
import arz.comone.beans.QueryCondition;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.share.ShareViaQRCodeAty;
import arz.comone.ui.share.SharedPermissionAty;
import arz.comone.utils.CryptByBase64;
import arz.comone.utils.FileUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.QRCodeCreator;
import arz.comone.utils.TipToast;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.zxing.WriterException;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <p>分享摄像头界面</p>
 */
public class CameraShareActivity extends ListActivity<ViewDeviceJson>{

    //手机分享
    private static final int SHARE_TYPE_PHONE   = 1;
    //二维码分享
    private static final int SHARE_TYPE_QR_CODE = 2;
    //短信分享(分享码)
    private static final int SHARE_TYPE_SHORT_MSG = 3;
    //分享二维码到微信
    private static final int SHARE_TYPE_WECHAT_QR = 4;
    //分享码文本分享到微信
    private static final int SHARE_TYPE_WECHAT_TXT = 5;

    /**
     * Created anew on every phone-share tap; the cancel button dismisses it and sets it back to
     * null, while a successful phone share only dismisses it.
     */
    private PopupWindow popupWindow;
    //将要被分享的摄像头对象
    private ViewDeviceJson viewDeviceJson;
    //弹框中，手机号输入框
    private EditText      shareToPhoneNumET;
    //弹窗中，帮助消息显示
    private TextView      tipUseShareCodeTV;
    //分享按钮类型
    private int           shareType;
    //分享码
    private String shareCode;
    //分享设备统计
    private TextView shareCountTV;
    //弹框中的按钮
    private Button      shareConfirmBtn, shareCancelBtn;
    //软键盘的服务对象
    private InputMethodManager imm;
    //选择联系人的按钮
    private ImageButton picContactsImgBtn;
    //加载对话框
    private ProgressDialog dialog;

    /**
     * 跳转到本界面
     *
     * @param context
     * @param device
     */
    public static void jump(Context context, ViewDeviceJson device) {
        // The cast to Activity below means callers must pass an Activity context, or a
        // ClassCastException is thrown; request code 100 is not handled in this class's
        // onActivityResult.
        Intent i = new Intent();
        i.setClass(context, CameraShareActivity.class);
        i.putExtra("SELECT_ITEM", device);
        ((Activity) context).startActivityForResult(i, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up only after super.onCreate, because dealDeviceList writes the shared count into
        // this view.
        shareCountTV = (TextView) findViewById(R.id.share_device_to_others_count_tv);
        //软键盘的服务对象
        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void initRes() {
        //设置界面重用
        activityRes.setAvtivityView(R.layout.share_device_aty);

        //标题
        activityRes.setName(getString(R.string.share_device_aty_title));

        //设置显示listview控件的id
        listViewRes.setListView(R.id.shared_camera_list);
        //设置每一项展示的记录
        listViewRes.setListItemView(R.layout.share_device_record_list_item);

        //三个分享按钮
        activityRes.getButtonIDList().add(R.id.share_camera_by_phone_number_l_layout);
        // Only these three entry views are registered; their IDs, along with those of the popup
        // buttons wired in showPopupWindow, are the cases handled in onClick.
        activityRes.getButtonIDList().add(R.id.share_camera_by_qr_code_l_layout);
        activityRes.getButtonIDList().add(R.id.share_camera_by_wechat_txt_l_layout);

        //获取摄像头对象
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("SELECT_ITEM");
        Llog.debug("传入的设备对象：" + viewDeviceJson.toString());
        // The object is sent as-is in the share requests, so it must carry the current user as
        // master before any share call is made.
        viewDeviceJson.setMaster_user_name(AppCache.getInstance().getUser().getUser_name());
        viewDeviceJson.setMaster_user_id(AppCache.getInstance().getUser().getUser_id());
        //注意，入参携带的 ruthority 是当前用户的管理员权限
        //设置分享出去之后的分享权限
        //1: 可查看修改设备管理员数据，2: 不可查看修改设备管理员数据、同样操作默认最高
        viewDeviceJson.setRuthority(1);
    }
    /**
     * 打开 popWindow
     * @param view
     */
    public void showPopupWindow(View view){
        // Views are re-inflated each time, so the popup fields always point at the newest popup;
        // checkThenShare and the share callbacks read the phone field from here.
        View contentView = LayoutInflater.from(this).inflate(R.layout.share_device_via_phone_pop_window, null);
        shareToPhoneNumET = (EditText) contentView.findViewById(R.id.share_to_phone_num_edit_text);
        tipUseShareCodeTV = (TextView) contentView.findViewById(R.id.tip_share_to_phone_use_short_msg_tv);
        picContactsImgBtn = (ImageButton) contentView.findViewById(R.id.share_pic_contacts_img_btn);
        shareConfirmBtn   = (Button) contentView.findViewById(R.id.share_camera_confirm_btn);
        shareCancelBtn    = (Button) contentView.findViewById(R.id.share_camera_cancel_btn);

        // The activity is the click listener, so confirm, cancel and contact-pick taps all go
        // through onClick.
        picContactsImgBtn.setOnClickListener(this);
        shareConfirmBtn.setOnClickListener(this);
        shareCancelBtn.setOnClickListener(this);

        // The popup takes 90% of the screen width, e.g. 1080 px becomes 1080 - 108 = 972 px.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        width = width -width/10;
        Llog.debug("屏幕宽度的一半是：" + width);
        // Passing true makes the popup focusable, so the phone field can receive keyboard input.
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Llog.info("触摸了popupWindow");
                return false;
            }
        });
        // Restores full window opacity however the popup closes, undoing the 0.3 dim set after it
        // is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(CameraShareActivity.this, 1f);
            }
        });
        // Centered on the root view and shifted 100 px upward from the center.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, -100);

        backgroundAlpha(this, 0.3f);
    }
    /**
     *设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    private void backgroundAlpha(Activity activity, float bgAlpha)
    {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha applies to the whole activity window, so 0.3 dims everything behind the popup and
        // 1 restores it.
        lp.alpha = bgAlpha; //0.0-1.0
        window.setAttributes(lp);
    }

    /**
     * 6.0 之后为了解决应用崩溃的问题需选动态获取权限，选择联系人属于危险权限。
     * 需先获取通讯录的动态权限
     */
    private void gotoPickContacts(){
        Llog.debug("检查权限后获取联系人");
        // The contact picker is only launched once READ_CONTACTS is granted; a refusal shows a
        // toast and nothing else.
        RxPermissions rxp = new RxPermissions(this);
        rxp.request(Manifest.permission.READ_CONTACTS).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Llog.debug("同意联系人权限");
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 99 is the case onActivityResult reads to fill the phone field.
                    startActivityForResult(i, 99);
                } else {
                    Llog.debug("不同意");
                    TipToast.show(CameraShareActivity.this
                            , getString(R.string.share_device_via_phone_tip_need_permission));
                }
            }
        });
    }
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.share_camera_by_phone_number_l_layout:    //分享手机号码
                shareType = SHARE_TYPE_PHONE;
                // The popup is anchored to the root view of the tapped item so it centers on the
                // whole screen.
                showPopupWindow(v.getRootView());
                break;

            case R.id.share_camera_by_qr_code_l_layout://二维码分享
                shareType = SHARE_TYPE_QR_CODE;
                // QR and WeChat text shares skip the popup and go straight to the share-code
                // request.
                checkThenShare(shareType);
                break;

            case R.id.share_camera_by_wechat_txt_l_layout://微信分享设备
                Llog.debug("发送分享码文本至微信");
                shareType = SHARE_TYPE_WECHAT_TXT;
                checkThenShare(shareType);
                break;
            case R.id.share_camera_cancel_btn://弹出框的取消按钮
                // Setting the field to null after dismiss avoids dismissing a stale popup again
                // later.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                break;
            case R.id.share_camera_confirm_btn://弹窗中的确定按钮
                Llog.info("确定分享类型：" + shareType + " ; viewDeviceJson ：" + viewDeviceJson.toString());
                // shareType is whatever was last set: SHARE_TYPE_PHONE at first, or
                // SHARE_TYPE_SHORT_MSG after a phone share failed for an unknown user.
                checkThenShare(shareType);//检查是否有权限，然后进行分享
                break;
            case R.id.share_pic_contacts_img_btn://选择联系人按钮
                gotoPickContacts();
                break;
        }
    }

    /**
     * 分享 前验证权限
     * @param selectShareType
     */
    private void checkThenShare(int selectShareType) {
        // Only the device's master user may share; anyone else gets the message for error code
        // 20008 and no request is sent.
        if (!viewDeviceJson.isMasterUser()) {
            showMessage(getString(R.string.error_code_msg_20008));
        } else {
            switch (selectShareType) {
                case SHARE_TYPE_PHONE:    //手机号分享
                    // An empty or whitespace-only number stops here without a request or hiding
                    // the keyboard.
                    if(TextUtils.isEmpty(shareToPhoneNumET.getText().toString().trim())){
                        showMessage(getString(R.string.share_device_tip_phone_num_can_not_null));
                        return;
                    }
                    shareDeviceViaPhone();
                    break;
                case SHARE_TYPE_QR_CODE://二维码分享
                case SHARE_TYPE_SHORT_MSG://短信分享(分享码文本)
                case SHARE_TYPE_WECHAT_QR://二维码分享至微信
                case SHARE_TYPE_WECHAT_TXT://分享码文本分享至微信
                    // All four code-based types make the same request; the response callback reads
                    // the shareType field to choose what to do with the code.
                    getShareCode();
                    break;
            }
            // peekDecorView returns null if the window has no decor yet, so hiding the soft
            // keyboard is skipped in that case.
            View view = CameraShareActivity.this.getWindow().peekDecorView();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 手机号码分享
     */
    private void shareDeviceViaPhone() {
        UURequest uuRequest = new UURequest();
        // The trimmed phone number is written into user_name of the shared device object, so later
        // share-code requests also carry it.
        viewDeviceJson.setUser_name(shareToPhoneNumET.getText().toString().trim());
        uuRequest.setObj(viewDeviceJson);
        UUService.getInstance().createService(IDeviceRestful.class).shareDeviceViaPhone(uuRequest)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<UUResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Llog.debug("手机号分享 异常：" + e);
                TipToast.show(CameraShareActivity.this, getString(R.string.error_code_msg_unknown));
            }

            @Override
            public void onNext(UUResponse response) {
                // The dialog is dismissed only in the success path of onNext, not in onError.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // On success the shared list is reloaded so the new user appears, and the popup is
                // closed.
                if (response.getErrorCode() == 0) {
                    getShareList();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    showMessage(response.getErrorCode());
                    Llog.debug("手机号分享 成功");
                } else{
                    Llog.debug("手机号分享 失败: " + response.getErrorCode());
                    showMessage(response.getErrorCode());//其他错误码显示错误内容
                    // For either "user does not exist" code the popup stays open, shows the
                    // share-code hint, relabels the confirm button and switches shareType, so the
                    // next confirm takes the SMS branch in checkThenShare.
                    if(response.getErrorCode() == ErrorCodeUtil.ERROR_USER_NOT_EXISTED || response.getErrorCode() == ErrorCodeUtil.USER_NAME_IS_NOT_EXIST){
                        tipUseShareCodeTV.setVisibility(View.VISIBLE);
                        shareConfirmBtn.setText(R.string.share_device_via_phone_send_msg_btn_txt);
                        shareType = SHARE_TYPE_SHORT_MSG;
                    }
                }
            }
        });
    }

    /**
     * 获取分享码
     */
    private void getShareCode(){
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);
        Llog.debug("获取分享码请求体 : " + uuRequest.toString());
        UUService.getInstance().createService(IDeviceRestful.class).getShareCode(uuRequest)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<UUResponse<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Llog.debug("获取分享码异常：" + e);
                TipToast.show(CameraShareActivity.this, getString(R.string.error_code_msg_unknown));
            }

            @Override
            public void onNext(UUResponse<String> response) {
                Llog.debug("获取分享码返回体：" + response.toString());
                if(response.getErrorCode() == 0){
                    // The code is kept in a field; on failure it is reset to null so a stale code
                    // from an earlier request is not left behind.
                    shareCode = response.getObj();
                    Llog.debug("获取分享码成功 , 分享码：" + shareCode);
                    // The field shareType is read when the response arrives, not when the request
                    // was made, so a newer tap changes which branch runs.
                    if(shareType == SHARE_TYPE_QR_CODE){//二维码分享到某个APP
                        createQRCodeThenShare(shareCode);
                    }else if(shareType == SHARE_TYPE_SHORT_MSG){
                        // The phone number is read from the popup again here, which only exists on
                        // the SMS path reached through the phone popup.
                        sendShortMsgShareCode(shareCode, shareToPhoneNumET.getText().toString().trim());
                    }else if(shareType == SHARE_TYPE_WECHAT_QR){
                        Llog.debug("分享二维码至微信");
                        shareQR2Chat(shareCode);
                    }else if(shareType == SHARE_TYPE_WECHAT_TXT){
                        Llog.debug("发送分享码文本至微信");
                        shareMsg2Chat(createShareCodeMsg(shareCode));
                    }
                }else{
                    showMessage(response.getErrorCode());
                    Llog.debug("获取分享码失败");
                    shareCode = null;
                }
            }
        });
    }

    /**
     * 生成二维码分享给某个APP
     * @param shareCode      密文设备码
     */
    private void createQRCodeThenShare(String shareCode){
        //加密处理
        String qrType = "uu.smart.home.QRcode";
        String qrSplit = "|";
        Llog.info("二维码加密前：" + qrType + qrSplit + shareCode);
        // The QR payload is a fixed type prefix, the "|" separator and the share code encoded by
        // CryptByBase64.encrypt, for example prefix|<encoded code>; the QR screen receives this
        // full string.
        String s = qrType + qrSplit + CryptByBase64.encrypt(shareCode);
        Llog.info("二维码加密后：" + s);
        ShareViaQRCodeAty.jump(CameraShareActivity.this, s);
    }

    /**
     * 生成二维码分享至微信好友
     * @param shareCode      密文设备码
     */
    private void shareQR2Chat(String shareCode){
        //加密处理
        String qrType = "uu.smart.home.QRcode";
        String qrSplit = "|";
        Llog.info("二维码加密前：" + qrType + qrSplit + shareCode);
        // Builds the same prefix-separator-encoded payload as createQRCodeThenShare, so both QR
        // paths produce identical content for one code.
        String s = qrType + qrSplit + CryptByBase64.encrypt(shareCode);
        Llog.info("二维码加密后：" + s);
        // A WriterException from QR generation is only printed; no toast is shown in that case.
        try {
            //创建微信分享二维码图片
            Bitmap bitmap = QRCodeCreator.create(s
                                                 ,Color.BLACK
                                                 ,Color.WHITE
                                                 ,10);
            // A null bitmap shows the generic unknown-error toast instead of sharing.
            if(bitmap != null){
                //微信分享二维码图片
                String pictureName = "Shared_"+"QR_"+String.valueOf(System.currentTimeMillis())+".jpg";
                // The current time in milliseconds in the file name gives each share its own image
                // in the app cache directory, e.g. Shared_QR_1700000000000.jpg.
                String fullPath = AppCache.getInstance().getCachePath() + File.separator + pictureName;
                File picFile = FileUtil.savePicture(bitmap, fullPath);
                String waitSharePicPath = picFile.getAbsolutePath();
                Llog.debug("分享二维码至微信，路径：" + waitSharePicPath);

                // ShareSDK shares the saved file by path as an image to WeChat friends.
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setImagePath(waitSharePicPath);
                shareParams.setShareType(Platform.SHARE_IMAGE);
                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                // The result callbacks above are empty, so success, error and cancel produce no
                // feedback in the app.
                platform.share(shareParams);
            }else{
                TipToast.show(CameraShareActivity.this, getString(R.string.error_code_msg_unknown));
                Llog.debug("合成的分享二维码是 null");
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享文字至微信
     * @param msg
     */
    private void shareMsg2Chat(String msg) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Text-type share carrying the message built by createShareCodeMsg.
        shareParams.setText(msg);
        shareParams.setShareType(Platform.SHARE_TEXT);
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        platform.share(shareParams);
    }

    /**
     * 创建微信分享码信息文本
     * @param shareCode
     */
    private String createShareCodeMsg(String shareCode){
        // The format string from resources receives three arguments in order: the share code, a
        // fixed download link and the app name; the same text is used for both SMS and WeChat.
        String s = String.format(getString(R.string.share_device_via_short_msg_content)
                ,shareCode
                ,"http://www.appvendor.example/app/version"
                ,getString(R.string.app_name_comone));
        return s;
    }

    /**
     * 发送短信分享码
     * @param shareCode     分享码
     * @param phoneNum      电话号码
     */
    private void sendShortMsgShareCode(String shareCode, String phoneNum){
        String shortMsg = createShareCodeMsg(shareCode);
        Llog.debug("使用短信分享, 短信内容：" + shortMsg);
        Intent intent = new Intent(Intent.ACTION_SENDTO); // 启动分享发送的属性
        // The smsto: URI with ACTION_SENDTO opens an SMS app addressed to the number, and sms_body
        // pre-fills the text; the user still has to send it.
        intent.setData(Uri.parse("smsto:" + phoneNum));
        intent.putExtra("sms_body", shortMsg);
        startActivity(intent);
    }
    /**
     * 设置下方显示分享过的人的信息的显示
     */
    @Override
    public View getListItemView(View view, final ViewDeviceJson viewDeviceJson) {
        Llog.debug("分享设备列表中的用户信息：" + viewDeviceJson.toString());
        //获取分享人名字显示==》
        TextView shareToUserName = (TextView) view.findViewById(R.id.item_share_record_user);
        String nickName = viewDeviceJson.getNickname();             //获取设备的别名
        String userNamePhone = viewDeviceJson.getUser_name();       //获取管理员手机

        // Masks the middle digits of the user name, e.g. 13812345678 becomes 138****5678; this
        // needs at least seven characters to avoid an exception.
        String s = userNamePhone.substring(0, 3) +
                "****" +
                userNamePhone.substring(7, userNamePhone.length());
        // A non-empty nickname is shown instead of the masked number.
        shareToUserName.setText(!TextUtils.isEmpty(nickName) ? nickName : s);   //别名显示优先

        //获取共享权限显示==》
        TextView sharePermission = (TextView)view.findViewById(R.id.item_share_record_permission);
        int permission = viewDeviceJson.getRuthority();

        // Permission 1 and 2 each have a label; any other value leaves the text view unchanged.
        if(permission == 1){    //分享权限为：可查看可修改
            sharePermission.setText(R.string.share_permission_level_V1);
        }else if(permission == 2){  //分享权限为： 查看命令
            sharePermission.setText(R.string.share_permission_level_V2);
        }
        Llog.debug("分享权限：" + permission);

        //修改权限的点击事件=======>
        ImageButton shareItemEditBtn = (ImageButton) view.findViewById(R.id.share_list_item_edit_btn);
        shareItemEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the permission editor for this row's record; onResume reloads the list
                // when returning.
                SharedPermissionAty.jump(CameraShareActivity.this, viewDeviceJson);
            }
        });
        //<=======修改权限的点击事件
        return view;
    }

    @Override
    protected void onResume() {
        // Reloading here also picks up permission changes made in SharedPermissionAty.
        super.onResume();
        //获取分享列表
        getShareList();
    }

    /**
     * 获取同享列表
     */
    private void getShareList() {
        Llog.debug("getShareList   获取分享列表");
        //构造请求体
        UURequest uuRequest = new UURequest();

        //构造查询条件
        List<QueryCondition> conditionList = new ArrayList<>();
        // The list is filtered to records whose master is the current user and whose device is
        // this camera.
        QueryCondition masterUserCondition = new QueryCondition(ConditionTypeEnum.EQUAL
                , "master_user_id"
                , AppCache.getInstance().getUser().getUser_id());
        conditionList.add(masterUserCondition);

        QueryCondition deviceCondition = new QueryCondition(ConditionTypeEnum.EQUAL
                , "device_id",
                viewDeviceJson.getDevice_id());
        conditionList.add(deviceCondition);

        uuRequest.setConditionList(conditionList);
        UUService.getInstance().createService(IDeviceRestful.class)
                .deviceRelationLoad(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<RowsObjBean<ViewDeviceJson>>>() {

                    @Override
                    public void onCompleted() {
                        Llog.debug("获取设备列表完成。");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.debug("获取设备列表异常：" + e.toString());
                    }

                    @Override
                    public void onNext(UUResponse<RowsObjBean<ViewDeviceJson>> response) {
                        Llog.debug("查询分享列表   获取设备列表返回     处理:" + response);
                        if (response.getErrorCode() == 0) {
                            // The list is cleared only on a successful response, so an error keeps
                            // the old rows on screen.
                            dataList.clear();
                            // 处理
                            Llog.debug("共有几个：" + (response.getObj() == null ? 0 : response.getObj().getTotal()));
                            //获取列表，并显示到界面
                            List<ViewDeviceJson> deviceList = dealDeviceList(response.getObj());
                            // dealDeviceList returns null when the response has no object, so the
                            // null check also covers that case.
                            if (!ValidatorUtil.isEmpty(deviceList)) {
                                dataList.addAll(deviceList);
                                Llog.debug("查询分享列表   获取的设备列表：" + deviceList);
                            }
                            //刷新列表
                            repaint();
                        } else {    //查询错误后的处理
                            Llog.waring("查询分享列表  失败，"
                                             + " errorCode = " + response.getErrorCode()
                                             + " ; errorMessage: " + response.getErrorMsg());
                            // On a server error code the message for that code is shown and the
                            // list is not repainted.
                            showMessage(response.getErrorCode());
                        }
                    }
                });
    }

    /**
     * 处理设备列表
     *
     * @param pageData
     * @return
     */
    public List<ViewDeviceJson> dealDeviceList(RowsObjBean<ViewDeviceJson> pageData) {
        int count = 0;
        List<ViewDeviceJson> dataList = null;
        // With no page data the count stays 0 and null is returned, so the label shows zero shared
        // users.
        if (pageData != null) {
            dataList = pageData.getRows();
            count = dataList.size();
        }
        // Updating the count label here is a side effect of parsing; the format string takes the
        // row count as its only argument.
        String s = String.format(getString(R.string.share_device_shared_count), count);
        shareCountTV.setText(s);

        Llog.debug("解析分享列表，数量：" + count);
        return dataList;
    }

    //获取通讯录后获取到得号码显示到弹框中
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks or other result codes are ignored, leaving the phone field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Matches the request code used by gotoPickContacts.
                case 99:
                    try {
                        // 获取所有电话相关数据
                        ContentResolver contentResolver = getContentResolver();
                        // 获得所有电话号码对应的uri
                        Uri contactData = data.getData();
                        // 查询获得一条记录
                        Cursor cursor = managedQuery(contactData, null, null, null, null);
                        // 移动到第一条记录
                        cursor.moveToFirst();
                        String phoneNumber = null;
                        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // 获得contact_id对应的联系人的id
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // 查询获得所有此联系人对应的电话信息
                        Cursor phone =
                                contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                                        , null
                                        , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId
                                        , null
                                        , null);
                        while (phone.moveToNext()) {
                            // When the contact has several numbers, the loop keeps only the last
                            // one.
                            phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            //去掉手机号和+86 之间的 - ，同时去掉空格
                            phoneNumber = phoneNumber.trim().replaceAll("-","").replaceAll(" ","");
                        }
                        phone.close();
                        // If the contact has no phone rows, phoneNumber is still null here and the
                        // field is cleared.
                        shareToPhoneNumET.setText(phoneNumber);
                        Llog.info("手机号：" + phoneNumber + " ; 姓名：" + contactName);
                    } catch (Exception e) {
                        // Any failure while reading the contact, such as a null intent or a
                        // missing column, is logged, and the phone field is left unchanged.
                        e.printStackTrace();
                        Llog.debug("获取联系人返回异常："+e);
                    }
                    break;
            }
        }
    }

    @Deprecated
    private void shareViaPhone() {

    }

    @Deprecated
    private void getShareCodeThenShare() {

    }

    @Deprecated
    @Override
    public void loadSendList() {

    }

    @Deprecated
    @Override
    public List<ViewDeviceJson> loadListRecv(Object object) {
        return null;
    }
}
