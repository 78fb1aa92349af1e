/*
 * Runs the settings screen. Two switches mirror the gesture-lock and fingerprint flags kept in
 * AppCache, and a button clears the Glide image disk cache and redisplays its size. Turning the
 * gesture switch on opens the lock-creation tip page, and turning it off blanks the stored
 * gesture. Turning the fingerprint switch on starts FingerprintHelper authentication; success sets
 * the fingerprint flag and blanks the gesture, so only one lock kind stays on. refreshGesture
 * rereads both flags on create and resume without firing the change listener.
 */
package arz.comone.ui.user.setting;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.GestureLockBean;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.utils.FileHelper;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;
import arz.comone.utils.imageloader.GlideCacheUtil;

import cn.fuego.uush.R;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * App 设置页
 */
public class SettingActivity extends BaseActivtiy implements CompoundButton.OnCheckedChangeListener {

    private TextView diskCacheSizeTV;
    private SwitchButton enablePswSB;
    private SwitchButton enableFingerSB;
    /**
     * Created once in onCreate; onDestroy cancels any pending authentication through it.
     */
    private FingerprintHelper helper;

    public static void jump(Context context){
        Intent i = new Intent();
        i.setClass(context, SettingActivity.class);
        context.startActivity(i);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.me_user_setting_aty);
        activityRes.setName(getString(R.string.user_setting_aty_title));
        activityRes.getButtonIDList().add(R.id.app_setting_clear_disk_cache_r_layout_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        diskCacheSizeTV = (TextView)findViewById(R.id.app_setting_disk_cache_size_tv);
        enablePswSB = (SwitchButton)findViewById(R.id.app_setting_enable_psw_switch);
        enableFingerSB = (SwitchButton)findViewById(R.id.app_setting_enable_finger_switch);
        enablePswSB.setOnCheckedChangeListener(this);
        enableFingerSB.setOnCheckedChangeListener(this);
        findViewById(R.id.test_setting_fingerprint_switch).setVisibility(View.GONE);
        // Building the helper can show device-support toasts, or throw on keystore setup failure,
        // while onCreate is running.
        this.helper = new FingerprintHelper();
        refreshGesture();
        refreshCacheSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading on resume reflects what happened in SetLockActivity: for example, the gesture
        // switch shows on after a pattern is saved, and falls back to off if the user left without
        // saving.
        refreshGesture();
    }

    @Override
    protected void onDestroy() {
        helper.stopListening();
        super.onDestroy();
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.app_setting_enable_finger_switch:


                // Checking the switch only starts listening; the fingerprint flag is set only in
                // onAuthenticationSucceeded.
                if(b){
                    if (Build.VERSION.SDK_INT >= 23) {
                        helper.startListening(new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                TipToast.show(SettingActivity.this,String.format("指纹验证 错误: errorCode=%1$d,   errString:%2$s",
                                        errorCode,errString));
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                super.onAuthenticationHelp(helpCode, helpString);
                                TipToast.show(SettingActivity.this,String.format("指纹验证 Help: helpCode=%1$d,   helpString:%2$s",
                                        helpCode,helpString));
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                TipToast.show(SettingActivity.this,String.format("指纹验证 成功: result=%1$s",result.toString()));
                                // The flag is stored and the gesture blanked; stopGesture
                                // refreshes the switches only when a gesture was set.
                                AppCache.getInstance().setHasFingerprint(true);
                                stopGesture();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                TipToast.show(SettingActivity.this,"指纹验证 失败");
                            }
                        });
                    }
                }else{
                    // Unchecking cancels any pending authentication; the flag is cleared and the
                    // switches reread only when it was set.
                    helper.stopListening();

                    if( AppCache.getInstance().isHasFingerprint()){
                        AppCache.getInstance().setHasFingerprint(false);
                        refreshGesture();
                    }
                }

                break;
            case R.id.app_setting_enable_psw_switch:
                if(b){


                    // The switch stays checked while the tip and creation screens run;
                    // refreshGesture in onResume resets it to the cached state when the user
                    // returns.
                    SetLockPreTipActivity.jump(this);

                }else{

                    stopGesture();
                }
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.app_setting_clear_disk_cache_r_layout_btn:

                GlideCacheUtil.getInstance().clearImageDiskCache(this);
                showMessage(ErrorCodeUtil.SUCCESS);

                // The size is recomputed after clearing so the text shows the cache's new size.
                refreshCacheSize();
                break;
        }
    }


    private void refreshCacheSize(){

        // Any failure while computing the size is only logged, and the previous text stays in
        // place.
        try{
            long length = GlideCacheUtil.getInstance().getCacheSizeNoFormat(this);
            String result = FileHelper.formatFileSize(length);
            diskCacheSizeTV.setText(result);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 刷新手势密码开关
     */
    private void refreshGesture(){
        // setCheckedNoEvent updates the switches without calling onCheckedChanged, so a refresh
        // never restarts authentication or opens the tip screen.
        enablePswSB.setCheckedNoEvent(AppCache.getInstance().isHasGesture());
        enableFingerSB.setCheckedNoEvent(AppCache.getInstance().isHasFingerprint());
    }

    private void stopGesture(){

        // The gesture is turned off by storing an empty password in the existing bean; when no
        // gesture is set, nothing changes.
        if( AppCache.getInstance().isHasGesture()){
            GestureLockBean curBean = AppCache.getInstance().getGestureLock();
            curBean.setGesture_pwd("");

            AppCache.getInstance().updateGestureLock(curBean);

            refreshGesture();
        }
    }
}
