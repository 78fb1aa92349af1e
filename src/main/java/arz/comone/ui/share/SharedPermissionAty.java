/*
 * Edits what one other user may do with a shared device, or stops sharing with them. jump passes a
 * ViewDeviceJson, and onCreate shows the user's nickname or masked account name and sets two
 * switches from its authority level. After any change one switch is on and the other off, and each
 * change goes through dealPermission, which stores the level and sends it to the device service.
 * The stop-sharing button asks for confirmation, then deletes the relation by its id and closes
 * the screen on success.
 */
package arz.comone.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import com.kyleduo.switchbutton.SwitchButton;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改设备分享权限
 */
public class SharedPermissionAty extends BaseActivtiy implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each switch stands for one share level, and onCheckedChanged keeps the two opposite.
     */
    private SwitchButton v1SB;
    private SwitchButton v2SB;
    private String userName;
    private ViewDeviceJson viewDeviceJson;
    /**
     * Current authority level, 0 until onCreate reads it; dealPermission compares each new level
     * against it.
     */
    private int permission;

    public static void jump(Context context, ViewDeviceJson viewDeviceJson){
        Intent intent = new Intent();
        intent.putExtra("viewDeviceJson", viewDeviceJson);
        intent.setClass(context, SharedPermissionAty.class);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.share_permission_edit_aty);
        activityRes.setName(getString(R.string.share_permission_aty_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.shared_permission_no_longer_share_btn).setOnClickListener(this);
        v1SB = findViewById(R.id.shared_permission_v1_switch);
        v2SB = findViewById(R.id.shared_permission_v2_switch);
        v1SB.setOnCheckedChangeListener(this);
        v2SB.setOnCheckedChangeListener(this);
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("viewDeviceJson");
        Llog.debug("权限编辑界面接收到： " + viewDeviceJson);

        if(viewDeviceJson != null){
            String nickName = viewDeviceJson.getNickname();
            String userNamePhone = viewDeviceJson.getUser_name();
            // Keeps the first three characters and those from index 7 on, replacing indices 3 to 6
            // with four asterisks, e.g. "abcdefghijk" becomes "abc****hijk". The masked form is
            // used only when the nickname is empty.
            String maskedPhone = userNamePhone.substring(0,3) + "****" + userNamePhone.substring(7, userNamePhone.length());
            userName = !TextUtils.isEmpty(nickName)?nickName:maskedPhone;
            String setWhoseStr = String.format(getString(R.string.shared_permission_set_whose_permission),userName);
            TextView userNameTV = findViewById(R.id.shared_permission_user_name_tv);
            userNameTV.setText(setWhoseStr);
            permission = viewDeviceJson.getRuthority();
            // The NoEvent setters fill the switches from the stored level without calling
            // onCheckedChanged, so opening the screen sends no request; a level matching neither
            // constant leaves both switches off.
            v1SB.setCheckedNoEvent(permission == ViewDeviceJson.SHARE_LEVEL_V_1);
            v2SB.setCheckedNoEvent(permission == ViewDeviceJson.SHARE_LEVEL_V_2);
        }
    }

    /**
     * 权限切换
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning one switch on selects its level and turning it off selects the other, e.g.
        // switching v1 off gives SHARE_LEVEL_V_2 and turns v2 on. The other switch is set without
        // an event so this method is not re-entered, and an unmatched id leaves temp at 0, which
        // dealPermission ignores.
        int temp = 0;
        switch (buttonView.getId()){
            case R.id.shared_permission_v1_switch:
                temp = isChecked?ViewDeviceJson.SHARE_LEVEL_V_1:ViewDeviceJson.SHARE_LEVEL_V_2;
                v2SB.setCheckedImmediatelyNoEvent(!isChecked);
                break;
            case R.id.shared_permission_v2_switch:
                temp = isChecked?ViewDeviceJson.SHARE_LEVEL_V_2:ViewDeviceJson.SHARE_LEVEL_V_1;
                v1SB.setCheckedImmediatelyNoEvent(!isChecked);
                break;
        }
        dealPermission(temp);
    }

    /**
     * 分享权限处理， 等于0 说明没有改动
     * @param permissionNew
     */
    private void dealPermission(int permissionNew) {
        // A request is sent only when the value really changes. Local state and viewDeviceJson are
        // updated before the response arrives and are restored only if the request itself fails.
        if(permissionNew != 0 && permission != permissionNew){
            // Saved so that onError can restore the level and both switches.
            final int oldPermission = permission;
            permission = permissionNew;
            Llog.debug("权限有更改: " + permission);
            // The same object is sent as the request body, so it must carry the new level before
            // the call.
            viewDeviceJson.setRuthority(permission);
            // 发送修改分享权限请求
            UURequest uuRequest = new UURequest();
            uuRequest.setObj(viewDeviceJson);
            UUService.getInstance().createService(IDeviceRestful.class)
                    .deviceRelationModifyRuthority(uuRequest)
                    .subscribeOn(Schedulers.io())//请求网络
                    .observeOn(AndroidSchedulers.mainThread())//主线程
                    .subscribe(new Subscriber<UUResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            Llog.debug("修改分享权限失败："+e);
                            permission = oldPermission;
                            viewDeviceJson.setRuthority(oldPermission);
                            v1SB.setCheckedImmediatelyNoEvent(oldPermission == ViewDeviceJson.SHARE_LEVEL_V_1);
                            v2SB.setCheckedImmediatelyNoEvent(oldPermission == ViewDeviceJson.SHARE_LEVEL_V_2);
                            TipToast.showErrorMsg(SharedPermissionAty.this, ErrorCodeUtil.ERROR_NET_FAIL);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onNext(UUResponse uuResponse) {
                            Llog.debug("修改分享权限返回："+uuResponse.toString());
                            // Every response, successful or not, is reported through showErrorMsg
                            // with its error code.
                            TipToast.showErrorMsg(SharedPermissionAty.this, uuResponse.getErrorCode());
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shared_permission_no_longer_share_btn:
                // The warning names the device and the display name chosen in onCreate; only
                // confirming it sends the delete.
                String noLongerShareMsg = String.format(getString(R.string.shared_permission_tip_no_longer_share_msg),
                        viewDeviceJson.getDevice_name(),
                                userName);
                new DialogUUCommon(this).showWarning(noLongerShareMsg, getString(R.string.shared_permission_tip_no_longer_share_confirm), new DialogUUCommon.OnDialogPickListener() {
                    @Override
                    public void onConfirm(View view) {
                        deleteShare2Other(viewDeviceJson);
                    }

                    @Override
                    public void onCancel(View view) {
                    }
                });
                break;
        }
    }

    private void deleteShare2Other(ViewDeviceJson viewDeviceJson) {
        Llog.debug("开始不在分享给他人："+viewDeviceJson);
        UURequest uuRequest = new UURequest();
        // Only the relation id is sent, not the whole object.
        uuRequest.setObj(viewDeviceJson.getRelation_id());
        UUService.getInstance().createService(IDeviceRestful.class)
                .deviceRelationDelete(uuRequest)
                .subscribeOn(Schedulers.io())//请求网络
                .observeOn(AndroidSchedulers.mainThread())//主线程
                .subscribe(new Subscriber<UUResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        Llog.debug("解除设备关系失败："+e);
                        TipToast.showErrorMsg(SharedPermissionAty.this, ErrorCodeUtil.ERROR_NET_FAIL);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(UUResponse uuResponse) {
                        Llog.debug("解除设备关系返回："+uuResponse);
                        // Success closes the screen; failure shows the server's error code and
                        // keeps the screen open.
                        if(uuResponse.isSuccess()){
                            finish();
                        } else {
                            TipToast.showErrorMsg(SharedPermissionAty.this, uuResponse.getErrorCode());
                        }
                    }
                });
    }
}
