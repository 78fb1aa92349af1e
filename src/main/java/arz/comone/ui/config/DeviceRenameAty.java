/*
 * Asks for a device name in one of two modes chosen by the "is_bind" extra. In bind mode the field
 * starts empty and leaving is blocked until a name is typed. Confirming there sends the name to
 * the server and, on success, opens the main screen. In the other mode the field holds the current
 * name, and confirming hands the trimmed name back to the caller as an activity result, with no
 * network call.
 */
package arz.comone.ui.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.MyConstant;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;

import cn.fuego.uush.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceRenameAty extends BaseActivtiy {
    /**
     * Extra key under which the new name goes back to the caller in non-bind mode.
     */
    public static final String CAMERA_NAME = "camera_name";
    private ViewDeviceJson viewDeviceJson;

    private EditText deviceNameET;
    private boolean isBind;
    private Intent intent;

    /**
     * Uses request code 1000, so the calling activity gets the name through its onActivityResult.
     */
    public static void jump(Activity context, ViewDeviceJson viewDeviceJson, boolean isBind){
        Intent intent = new Intent();
        intent.setClass(context, DeviceRenameAty.class);
        intent.putExtra("device",viewDeviceJson);
        intent.putExtra("is_bind",isBind);
        context.startActivityForResult(intent,1000);
    }
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.device_rename_aty);

        // Kept so the non-bind path can return this same intent as its result, still carrying the
        // device and bind extras.
        intent = getIntent();
        viewDeviceJson = (ViewDeviceJson) intent.getSerializableExtra("device");
        isBind = intent.getBooleanExtra("is_bind",true);

        if(isBind){
            activityRes.setName(getString(R.string.config_link_device_title_linking));
        }else{
            activityRes.setName(getString(R.string.device_setting_rename_btn_txt));
        }

        activityRes.getButtonIDList().add(R.id.device_rename_confirm_btn);
    }
    /**
     * Reads isBind and viewDeviceJson, so initRes must already have filled them from the intent.
     * In non-bind mode the device extra must be present for the prefill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View tipConfigSuccess = findViewById(R.id.device_rename_tip_config_success_tv);
        tipConfigSuccess.setVisibility(isBind ? View.VISIBLE : View.GONE);

        deviceNameET = (EditText) findViewById(R.id.device_rename_input_et);

        if(!isBind){
            deviceNameET.setText(viewDeviceJson.getDevice_name());
        }
    }

    /**
     * In bind mode with a blank name the title click is swallowed, and the base action does not
     * run until a name is typed.
     */
    @Override
    public void topRightTitleClick(View v) {
        String newName = deviceNameET.getText().toString().trim();
        if(!isBind || !TextUtils.isEmpty(newName)){
            super.topRightTitleClick(v);
        }
    }

    /**
     * Returning true consumes the back key while a bind-mode name is blank. Other keys, and back
     * in any other case, go to the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //按返回键
                String newName = deviceNameET.getText().toString().trim();
                if (isBind && TextUtils.isEmpty(newName)) {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_rename_confirm_btn:
                //                点击确定按钮
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                String newName = deviceNameET.getText().toString().trim();
                if(ValidatorUtil.isEmpty(newName)){
                    showMessage(getString(R.string.device_setting_rename_tip_input_info));
                }else{
                    if(isBind) {
                        renameDevice(newName);
                    }else{
                        intent.putExtra(CAMERA_NAME,newName);
                        setResult(MyConstant.ACTIVITY.RESULT_CODE_SET_CAMERA_NAME,intent);
                        finish();
                    }
                }
                break;
        }
    }


    /**
     * Writes the name into the device object before sending, so the object keeps the new name even
     * if the request fails. The request runs on the io scheduler and its callbacks on the main
     * thread, where showMessage and navigation happen.
     */
    private void renameDevice(String newName){
        UURequest uuRequest = new UURequest();
        viewDeviceJson.setDevice_name(newName);

        uuRequest.setObj(viewDeviceJson);
        UUService.getInstance().createService(IDeviceRestful.class).renameDevice(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(ErrorCodeUtil.ERROR_NET_FAIL);
                    }

                    @Override
                    public void onNext(UUResponse uuResponse) {
                        // Only error code 0 counts as success. Any other code goes to showMessage
                        // as is, and the screen stays open for another try.
                        if(uuResponse.getErrorCode() == 0){
//                            修改设备信息成功
                            MainContainerAty.jump(DeviceRenameAty.this,Camera2Fragment.class, 1);
                            finish();
                            Llog.debug("修改成功，更新UI");
                        }else{
                            showMessage(uuResponse.getErrorCode());
                        }
                    }
                });

    }

}
