/*
 * An activity where the user enters the Wi-Fi SSID and password used for device network setup.
 * onCreate plays an audio prompt, wires the views and adds an SSID watcher that fills the password
 * field from the password saved for that SSID. Between onResume and onStop a broadcast receiver
 * listens for network changes. When Wi-Fi reports connected, it reloads the scan results and
 * writes the current SSID into the field, which triggers the saved-password lookup. The start
 * button saves the password under the SSID and hands the SSID, password, bind flag and three
 * timing values to ConfigLinkDeviceAty.
 */
package arz.comone.ui.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import arz.comone.base.BaseActivtiy;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.utils.AudioPlayUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import java.util.List;

/**
 * 配网的输入wifi信息页面
 */
public class ConfigInputWifiAty extends BaseActivtiy {
    /**
     * The bind flag travels as an extra that onCreate reads back, defaulting to true when absent.
     */
    public static void jump(Context context, boolean isBindType) {
        Intent intent = new Intent();
        intent.setClass(context, ConfigInputWifiAty.class);
        intent.putExtra("is_bind_type", isBindType);
        context.startActivity(intent);
    }

    private EditText ssidET;
    private EditText wifiPwdET;
    private ImageButton pwdStateBtn;// 密码显示按钮
    /**
     * True means the next passwordShownStateChang call reveals the password; onCreate calls it
     * once, so the screen opens with the password visible and this flag false.
     */
    private boolean isHidePwd = true;

    /**
     * Filled by initWifiList; the popup's item click indexes into it by position, matching the
     * same list given to the adapter.
     */
    private List<ScanResult> scanResults;

    private ConfigSSIDListAdapter configSSIDListAdapter;
    private PopupWindow wifiListPopwin;

    /**
     * These three fields sit inside a parameter panel that onCreate hides, so connectWifi parses
     * whatever text they hold, with 0 when parsing fails.
     */
    private EditText packageIntervalET;
    private EditText totalIntervalET;
    private EditText repeatTimeET;
    private boolean isBindType;// 是否为绑定页面

    private WifiManager wifiManager;

    /**
     * The three button ids added here are the ones onClick switches on.
     */
    @Override
    public void initRes() {

        activityRes.setAvtivityView(R.layout.config_input_wifi_aty);
        activityRes.setName(getString(R.string.config_input_wifi_aty_title));
        activityRes.getButtonIDList().add(R.id.config_input_wifi_pwd_show_btn);
        activityRes.getButtonIDList().add(R.id.config_input_wifi_start_smart_config_btn);
        activityRes.getButtonIDList().add(R.id.config_input_wifi_how_to_link_easy_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioPlayUtil.getInstance().playAudio(this, R.raw.config_4_audio_tip_input_wifi_info);
        isBindType = getIntent().getBooleanExtra("is_bind_type", true);

        // 设置smart config 发包设置
        findViewById(R.id.test_smart_config_param_view).setVisibility(View.GONE);
        packageIntervalET = (EditText) findViewById(R.id.test_package_interval_et);
        totalIntervalET = (EditText) findViewById(R.id.test_total_interval_et);
        repeatTimeET = (EditText) findViewById(R.id.test_repeat_time_et);
        wifiPwdET = (EditText) findViewById(R.id.config_input_wifi_pwd_et);
        // The password input type switches EditText to a monospace font, so the default typeface
        // is set again afterwards.
        wifiPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 设置输入的输入类型：文本密码
        wifiPwdET.setTypeface(Typeface.DEFAULT);// 设置字体
        // Must be found before the toggle call below, which sets its image.
        pwdStateBtn = (ImageButton) findViewById(R.id.config_input_wifi_pwd_show_btn);
        // true表示密码不可见，设为false，显示密码
        passwordShownStateChang();
        ssidET = (EditText) findViewById(R.id.config_input_wifi_ssid_et);
        // Every SSID change looks up a saved password, including text set by initWifiList or the
        // popup, and a miss clears the password field; typing an SSID by hand therefore clears the
        // field until the text exactly matches a saved name.
        ssidET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Llog.debug("ssidET文字改变了，当前连接的wifi名称：" + charSequence);
                // 从本地获取该wifi名称保存的密码
                String wifiPSW = SharedPrefUtil.getWifiPSW(charSequence.toString());
                Llog.debug("获取本地保存的wifi密码：" + charSequence);
                if (!TextUtils.isEmpty(wifiPSW)) {
                    Llog.debug("找到了对应的本地保存的密码了");
                    wifiPwdET.setText(wifiPSW);
                } else {
                    Llog.debug("本地没有找到对应的密码");
                    wifiPwdET.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // 配置SSID列表数据适配器
        configSSIDListAdapter = new ConfigSSIDListAdapter(this);

        // If Wi-Fi is off, only a toast is shown; the screen stays usable.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            TipToast.show(this, getString(R.string.config_input_wifi_tip_enable_wifi));
        }
    }

    /**
     * Non-null exactly while the receiver is registered.
     */
    WifiStateChangedReceiver wifiStateChangedReceiver;

    /**
     * 注册wifi变化的广播
     */
    private void registerWifiChangeReceiver() {
        // Unregistering first stops a second registration when onResume runs again without an
        // onStop in between.
        unregisterWifiReceiver();
        // 注册wifi连接状态变化广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Three actions are registered, but onReceive acts only on NETWORK_STATE_CHANGED_ACTION;
        // the others fall through to default.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiStateChangedReceiver = new WifiStateChangedReceiver();
        registerReceiver(wifiStateChangedReceiver, intentFilter);
    }

    /**
     * 广播监听wifi连接状态变化
     */
    class WifiStateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // 注意区分本地wifi的广播和网络的上线状态广播
                switch (action) {
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:// 网络状态变化的广播
                        Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (null != parcelableExtra) {
                            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                            NetworkInfo.State state = networkInfo.getState();
                            // Only the CONNECTED state refreshes the list; connecting and
                            // disconnecting states are ignored.
                            boolean isConnected = state == NetworkInfo.State.CONNECTED;
                            if (isConnected) {
                                Llog.info("NetWork Sate Change:" + state);
                                initWifiList();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 取消注册wifi连接变化的广播
     */
    private void unregisterWifiReceiver() {
        // The null check stops unregisterReceiver from being called on a receiver that is not
        // registered, which would throw.
        if (wifiStateChangedReceiver != null) {
            Llog.info("停止接收wifi连接状态广播");
            this.unregisterReceiver(wifiStateChangedReceiver);
            wifiStateChangedReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWifiChangeReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Registration therefore spans from onResume to onStop.
        unregisterWifiReceiver();
    }

    /**
     * 连接wifi，跳转到配置设备页面
     * @param configType
     */
    public void connectWifi(int configType) {
        // 收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // The keyboard is hidden using the title view's window token before any message or
            // navigation.
            imm.hideSoftInputFromWindow(getTitleView().getWindowToken(), 0);
        }
        // The emptiness check uses the trimmed text, but the SSID passed on is the untrimmed text.
        if (TextUtils.isEmpty(ssidET.getText().toString().trim())) {
            showMessage(getString(R.string.config_input_wifi_tip_no_ssid));
        } else {
            String ssid = ssidET.getText().toString();
            String password = "";
            // A whitespace-only password counts as empty: an empty string is saved for the SSID
            // and a fixed placeholder is sent instead.
            if (TextUtils.isEmpty(wifiPwdET.getText().toString().trim())) {
                password = "0-.-0";// 空密码时使用的占位密码
                SharedPrefUtil.saveWifiPSW(ssid, "");
            } else {
                password = wifiPwdET.getText().toString();
                SharedPrefUtil.saveWifiPSW(ssid, password);
            }

            // If any one of the three parses fails, all three reset to 0; for example "20", "" and
            // "3" give 0, 0, 0.
            long packageMills = 0;
            long totalMills = 0;
            int repeatTime = 0;
            try {
                packageMills = Long.valueOf(packageIntervalET.getText().toString().trim());
                totalMills = Long.valueOf(totalIntervalET.getText().toString().trim());
                repeatTime = Integer.valueOf(repeatTimeET.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
                packageMills = 0;
                totalMills = 0;
                repeatTime = 0;
            }
            Llog.debug("当前连接的wifi信息：" + ssid);
            // configType is passed through unchanged; onClick passes 1.
            ConfigLinkDeviceAty.jump(this, ssid, password, isBindType, configType, packageMills, totalMills, repeatTime);
        }
    }

    /**
     * 密码是否可见的状态变化
     */
    public void passwordShownStateChang() {
        if (isHidePwd) {
            // 显示密码
            Llog.info("显示密码");
            pwdStateBtn.setImageDrawable(getResources().getDrawable(R.drawable.config_input_wifi_psw_btn_show));
            wifiPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            wifiPwdET.setSelection(wifiPwdET.getText().length());
        } else {
            //隐藏密码
            Llog.info("不显示密码");
            pwdStateBtn.setImageDrawable(getResources().getDrawable(R.drawable.config_input_wifi_psw_btn_hide));
            wifiPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            wifiPwdET.setSelection(wifiPwdET.getText().length());
        }
        // The flag flips after the new state is applied, so it always names what the next call
        // will do.
        isHidePwd = !isHidePwd;
        wifiPwdET.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_input_wifi_pwd_show_btn:
                // 密码是否可见的点击
                passwordShownStateChang();
                break;
            case R.id.config_input_wifi_start_smart_config_btn:
                // 开始一键配网
                connectWifi(1);
                break;
            case R.id.config_input_wifi_how_to_link_easy_btn:
                // 一键配网详情，弹出说明弹窗
                ConfigTipDialog dialog = new ConfigTipDialog(this, getResources().getString(R.string.config_input_wifi_how_to_link_easy), R.layout.config_input_wifi_dialog_link_easy);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出wifi列表
     */
    private void showWifiListPopwin() {
        // The same 100 px value sets both the popup width and its horizontal offset in
        // showAsDropDown.
        int wifiListPopWidth = 100;
        View contentView = LayoutInflater.from(ConfigInputWifiAty.this).inflate(R.layout.config_input_wifi_ssid_pop_layout, null);
        ListView ssidListView = (ListView) contentView.findViewById(R.id.config_input_wifi_ssid_pop_list_view);
        wifiListPopwin = new PopupWindow(contentView, wifiListPopWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 配置ListView
        ssidListView.setAdapter(configSSIDListAdapter);

        // 设置各个控件的点击响应
        wifiListPopwin.setTouchable(true);
        wifiListPopwin.setOutsideTouchable(true);
        // A background drawable lets the outside-touch setting dismiss the popup on older Android
        // versions.
        wifiListPopwin.setBackgroundDrawable(new BitmapDrawable());
        wifiListPopwin.update();
        // 指定弹出的位置，
        wifiListPopwin.showAsDropDown(findViewById(R.id.config_input_wifi_ssid_et), wifiListPopWidth, 2);
        ssidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Setting the SSID text also triggers the saved-password lookup in the watcher.
                ssidET.setText(scanResults.get(position).SSID);
                wifiListPopwin.dismiss();
            }

        });
    }


    /**
     * 初始化wifi列表
     */
    private void initWifiList() {
        // 初始化当前WIFI的配置列表
        scanResults = wifiManager.getScanResults();
        // The list is given to the adapter before the null check, so the adapter can receive null.
        configSSIDListAdapter.setDataSource(scanResults);
        if (scanResults == null) {
            showMessage(getResources().getString(R.string.config_input_wifi_tip_enable_wifi));
        }
        WifiInfo curWifiInfo = wifiManager.getConnectionInfo();
        if (null != curWifiInfo) {
            // Android returns the SSID in quotes when it can be read as UTF-8, and "<unknown
            // ssid>" when it is not available; both cases are normalized to a bare name or an
            // empty string.
            String ssid = curWifiInfo.getSSID().replace("\"", "");
            if ("<unknown ssid>".equals(ssid)) {
                ssid = "";
            }
            if (!TextUtils.isEmpty(ssid)) {
                Llog.info("当前连接的wifi ssid：" + ssid);
                // Writing the SSID into the field triggers the password lookup in the watcher.
                ssidET.setText(ssid.substring(0, ssid.length() - 0));
            }

            // Saved network SSIDs are compared after removing quotes, and getWifiSecurityType is
            // evaluated for each match.
            List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
            if (wifiConfigList != null) {
                for (WifiConfiguration wifiConfiguration : wifiConfigList) {
                    String configSSid = wifiConfiguration.SSID;
                    configSSid = configSSid.replace("\"", "");
                    ssid = ssid.replace("\"", "");
                    if (ssid.equals(configSSid)) {
                        getWifiSecurityType(wifiConfiguration);
                    }
                }
            }
        }
    }

    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /**
     * Checks in order: WPA_PSK gives PSK; WPA_EAP or IEEE8021X gives EAP; otherwise no first WEP
     * key gives NONE; anything else stays WEP. For example, an open network with no key management
     * and a null wepKeys[0] gives 0.
     */
    private int getWifiSecurityType(WifiConfiguration config) {
        int result = SECURITY_WEP;

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            result = SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            result = SECURITY_EAP;
        } else if (config.wepKeys[0] == null) {
            result = SECURITY_NONE;
        }

        return result;
    }

}
