/*
 * Lets the user choose a Wi-Fi network name and password and send them to a device over the P2P
 * channel through CameraManager, along with the logged-in user's name and a time zone. On creation
 * the activity fills the SSID field from the phone's current connection. Each edit to that field
 * reloads any password saved for that name in shared preferences. The list button checks location
 * permission, asking for it through a dialog and RxPermissions if needed, before it scans and
 * shows nearby networks in a popup under the SSID field. Replies come back through a Handler that
 * ends the busy state and shows a toast for the Wi-Fi set command.
 */
package arz.comone.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import arz.comone.base.BaseCompatActivity;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.ui.config.ConfigSSIDListAdapter;
import arz.comone.ui.config.ConfigUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import com.kyleduo.switchbutton.SwitchButton;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.functions.Action1;

/**
 * AP下设置设备添加的WIFI信息
 *
 */
public class APSetWifiAty extends BaseCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Security categories that getWifiSecurityType maps a saved network configuration to.
     */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    private EditText wifiPwdET;
    private ImageButton pwdStateBtn;
    /**
     * True while the password is masked; each call to passwordShownStateChang reveals or masks the
     * text according to this flag and then inverts it.
     */
    private boolean isHidePwd = true;
    private EditText ssidET;
    private ConfigSSIDListAdapter ssidListAdapter;
    private WifiManager wifiManager;
    /**
     * Latest scan results. The popup's item click handler indexes into this list by position, so
     * it must be the same list that was handed to the adapter.
     */
    private List<ScanResult> wifiList;
    private PopupWindow ssidListPopwin;
    private ViewDeviceJson viewDeviceJson;

    /**
     * Created as an activity field, so it handles messages on the main thread. The busy state ends
     * before the reply is examined, so a null obj, which is treated as a failure, still clears the
     * wait indicator.
     */
    private Handler p2pMsgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DeviceRspModel p2pMsgRsp = (DeviceRspModel)msg.obj;
            busyFinish();
            dealP2PMsg(p2pMsgRsp);
        }
    };

    /**
     * The device goes in as a Serializable extra under "device", and initRes reads it back with
     * the same key.
     */
    public static void jump(Context context, ViewDeviceJson viewDeviceJson) {
        Intent intent = new Intent();
        intent.setClass(context, APSetWifiAty.class);
        intent.putExtra("device", viewDeviceJson);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        viewDeviceJson = (ViewDeviceJson)getIntent().getSerializableExtra("device");
        activityRes.setAvtivityView(R.layout.ap_set_wifi_aty);
        activityRes.setName(getString(R.string.ap_set_wifi_aty_title));
        // These three ids are the ones handled by the switch in onClick.
        activityRes.getButtonIDList().add(R.id.ap_set_wifi_show_list_btn);
        activityRes.getButtonIDList().add(R.id.ap_set_wifi_pwd_show_btn);
        activityRes.getButtonIDList().add(R.id.ap_set_wifi_send_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Switch changes go to onCheckedChanged, which sends them with a null handler, so no reply
        // is shown for them.
        SwitchButton vdaSwitchButton = (SwitchButton) findViewById(R.id.test_set_vda_record_btn);
        vdaSwitchButton.setOnCheckedChangeListener(this);

        SwitchButton picSnapshotSwitchButton = (SwitchButton) findViewById(R.id.test_set_pic_snapshot_btn);
        picSnapshotSwitchButton.setOnCheckedChangeListener(this);

        wifiPwdET = (EditText) findViewById(R.id.ap_set_wifi_pwd_et);
        // A password input type switches the field to a monospace font, so the default typeface is
        // restored on the next line.
        wifiPwdET.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        wifiPwdET.setTypeface(Typeface.DEFAULT);

        pwdStateBtn = (ImageButton) findViewById(R.id.ap_set_wifi_pwd_show_btn);
        // isHidePwd starts true, so this first call reveals the password and leaves the flag
        // false.
        passwordShownStateChang();

        ssidET = (EditText) findViewById(R.id.ap_set_wifi_ssid_et);
        ssidET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Llog.debug("ssidET文字改变了，当前连接的wifi名称：" + s);
                // Runs on every keystroke, using the full current text as the key. Clearing the
                // field when nothing is found stops a password typed for another network from
                // staying in place.
                String wifiPSW = SharedPrefUtil.getWifiPSW(s.toString());
                Llog.debug("获取本地保存的wifi密码：" + s);
                if (!TextUtils.isEmpty(wifiPSW)) {
                    Llog.debug("找到了对应的本地保存的密码了");
                    wifiPwdET.setText(wifiPSW);
                }else{
                    Llog.debug("本地没有找到对应的密码");
                    wifiPwdET.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ssidListAdapter = new ConfigSSIDListAdapter(this);

        //初始化当前的wifi信息
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only a toast is shown when Wi-Fi is off; the scan and the current-connection lookup
        // still run and may find nothing.
        if (!wifiManager.isWifiEnabled()) {
            TipToast.show(this, getString(R.string.config_input_wifi_tip_enable_wifi));
        }

        // The scan comes first. initCurWifiInfo then sets the SSID text, which fires the watcher
        // above and fills in any saved password.
        initWifiLists();
        initCurWifiInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_set_wifi_pwd_show_btn :
                passwordShownStateChang();
                break;
            case R.id.ap_set_wifi_send_btn :
                // Only the SSID is trimmed; the password is sent exactly as typed.
                String ssid = ssidET.getText().toString().trim();
                String pwd = wifiPwdET.getText().toString();
                // The user name comes from the app cache and the time zone from ConfigUtil; both
                // travel in the payload after the SSID and password.
                String userName = AppCache.getInstance().getUser().getUser_name();
                String timeZone = String.valueOf(ConfigUtil.getComOneTimeZone());
                setDeviceWifiInfo(ssid, pwd, userName, timeZone);
                Llog.info("开始设置wifi信息, ssid: " + ssid);
                break;
            case R.id.ap_set_wifi_show_list_btn :
                Llog.info("查看所有wifi的列表");
                // Android returns scan results only to apps that hold location permission, so the
                // popup waits for the permission check.
                checkGPSPermissionThenInit();
                break;
        }
    }

    /**
     * 处理P2P消息
     * @param p2pMsgRsp
     */
    private void dealP2PMsg(DeviceRspModel p2pMsgRsp) {
        // A missing response is only logged; the user gets no toast in that case.
        if (p2pMsgRsp == null) {
            Llog.waring("msg的obj为null，应该是失败了。");
        } else {
            int cmdCode = p2pMsgRsp.getCmdCode();
            boolean isSuccess = p2pMsgRsp.isSuccess();
            switch (cmdCode) {
                // Only the Wi-Fi set reply gives the user feedback; any other command code is
                // ignored.
                case DeviceCmdConst.SET_DEVICE_WIFI_INFO:
                    TipToast.show(this, isSuccess ? "操作成功" : "操作失败");
                    break;
                default:
                    break;
            }
        }
    }

    private void setDeviceWifiInfo(String ssid, String psw, String userID, String zone) {
        // The wait indicator is shown here and closed by p2pMsgHandler when the reply arrives.
        busyingCanBackWithNoEvent(R.string.common_pop_please_wait);
        // Joins the four fields with a fixed delimiter and also puts it after the last one. For
        // example, SSID "Home" and password "abc" give Home, delimiter, abc, delimiter, then the
        // user name, delimiter, zone, delimiter.
        String msg = ssid + "%&$^#!" + psw + "%&$^#!" + userID + "%&$^#!" + zone + "%&$^#!";
        Llog.info("设置mini设备的wifi信息：" + ssid);
        CameraManager.setDeviceWifiInfo(viewDeviceJson, msg, p2pMsgHandler);
    }

    /**
     * 显示密码状态改变
     */
    public void passwordShownStateChang() {
        // Flag true means the text is currently masked, so this branch reveals it.
        if (isHidePwd) {
            Llog.info("显示密码");
            pwdStateBtn.setImageDrawable(getResources().getDrawable(R.drawable.config_input_wifi_psw_btn_show));
            wifiPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the display mode changes.
            wifiPwdET.setSelection(wifiPwdET.getText().length());
        } else {
            Llog.info("不显示密码");
            pwdStateBtn.setImageDrawable(getResources().getDrawable(R.drawable.config_input_wifi_psw_btn_hide));
            wifiPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            wifiPwdET.setSelection(wifiPwdET.getText().length());
        }
        isHidePwd = !isHidePwd;
        wifiPwdET.postInvalidate();
    }

    private void initWifiLists() {
        // startScan works asynchronously, so getScanResults returns the last finished scan, which
        // may not include this one.
        wifiManager.startScan();
        wifiList = wifiManager.getScanResults();
        ssidListAdapter.setDataSource(wifiList);
        Llog.info("搜索全部wifi列表：" + wifiList);
    }

    private void initCurWifiInfo() {
        WifiInfo curWifiInfo = wifiManager.getConnectionInfo();

        if (curWifiInfo != null) {
            // Android returns the name wrapped in double quotes, or "<unknown ssid>" when there is
            // no connection or no permission. Both cases are normalised below, so an unknown
            // network leaves the field untouched.
            String ssid = curWifiInfo.getSSID();
            Llog.info("curWifiInfo.getSSID()：" + ssid);
            //去掉双引号
            ssid = ssid.replace("\"", "");
            if ("<unknown ssid>".equals(ssid)) {
                ssid = "";
            }

            if (!TextUtils.isEmpty(ssid)) {
                Llog.info("当前连接的wifi ssid：" + ssid);
                ssidET.setText(ssid);
            }
            // Can be null, for example when Wi-Fi is off. Names are compared with quotes stripped
            // on both sides, and each saved configuration that matches the current SSID is passed
            // to getWifiSecurityType.
            List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
            if (wifiConfigList != null) {

                for (WifiConfiguration wifiConfiguration : wifiConfigList) {
                    String configSSid = wifiConfiguration.SSID.replace("\"", "");
                    if (ssid.replace("\"", "").equals(configSSid)) {
                        getWifiSecurityType(wifiConfiguration);
                    }
                }
            }
        }
    }

    /**
     * Checks in order: WPA_PSK gives PSK, then WPA_EAP or IEEE8021X gives EAP, otherwise WEP if
     * key slot 0 is set. Example: a configuration with no WPA key management and wepKeys[0] null
     * yields SECURITY_NONE (0).
     */
    private int getWifiSecurityType(WifiConfiguration config) {
        int securityType = SECURITY_WEP;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            securityType = SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            securityType = SECURITY_EAP;
        } else {
            if (config.wepKeys[0] == null) {
                securityType = SECURITY_NONE;
            }
        }
        return securityType;
    }

    private void showWifiListPopwin() {
        //初始化wifi列表
        initWifiLists();

        // The popup matches the SSID field's width; this runs after a click, so the field has
        // already been laid out.
        int wifiListPopWidth = ssidET.getWidth();

        View contentView = LayoutInflater.from(this).inflate(R.layout.config_input_wifi_ssid_pop_layout, null);
        ListView listView = (ListView) contentView.findViewById(R.id.config_input_wifi_ssid_pop_list_view);
        // The final true makes the popup focusable, so it takes input focus and the back key can
        // close it.
        ssidListPopwin = new PopupWindow(contentView,
                wifiListPopWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        listView.setAdapter(ssidListAdapter);
        ssidListPopwin.setTouchable(true);
        ssidListPopwin.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        ssidListPopwin.setBackgroundDrawable(new BitmapDrawable());
        ssidListPopwin.update();
        // Drops down directly under the SSID field with no offset.
        ssidListPopwin.showAsDropDown(ssidET, 0, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes wifiList, which was passed to the adapter by the
                // initWifiLists call at the top of this method. Setting the text fires the SSID
                // watcher, which loads any saved password.
                ssidET.setText(wifiList.get(position).SSID);
                ssidListPopwin.dismiss();
            }
        });
    }

    private void checkGPSPermissionThenInit() {
        Llog.debug("检查权限");
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        Llog.info("检查是否获得了定位权限结果：" + permissionCheck);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Llog.info("已经获得定位权限了");
            showWifiListPopwin();
        } else {
            Llog.info("没有获得定位权限， 无法获取附近wifi列表");
            // The dialog cannot be cancelled, so the user must choose. Only the confirm button
            // goes on to request the permission; the refuse button just logs.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ap_set_wifi_need_permission_gps_title)
                    .setMessage(R.string.ap_set_wifi_need_permission_gps_msg)
                    .setPositiveButton(R.string.ap_set_wifi_need_permission_gps_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Llog.info("点击确认按钮，请求权限");
                            requestPermission();
                        }
                    })
                    .setNegativeButton(R.string.ap_set_wifi_need_permission_gps_refuse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Llog.info("拒绝修改权限");
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void requestPermission() {
        // RxPermissions emits one Boolean for this single permission: true if it was granted.
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // When permission is granted the popup opens right away; a denial is only
                        // logged.
                        if (aBoolean == true) {
                            Llog.debug("全部都同意了");
                            showWifiListPopwin();
                        } else {
                            Llog.debug("至少有一个没同意");
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch sends its new state directly with no handler. No busy state is shown and no
        // reply is processed.
        switch (compoundButton.getId()) {
            case R.id.test_set_vda_record_btn:
                CameraManager.setVDARecord(viewDeviceJson, isChecked, null);
                break;
            case R.id.test_set_pic_snapshot_btn:
                CameraManager.setPicSnapshot(viewDeviceJson, isChecked, null);
                break;
        }
    }
}
