/*
 * Lets the user pick a Wi‑Fi or wired device setup and passes on the bind flag it was started with
 * to the matching next screen.
 */
package arz.comone.ui.config;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import arz.comone.base.BaseActivtiy;
import arz.comone.utils.AudioPlayUtil;

import cn.fuego.uush.R;

public class ConfigPickDeviceTypeAty extends BaseActivtiy {

    private boolean isBindType;

    /**
     * Stores the bind flag under "is_bind_type", which initRes reads back.
     */
    public static void jump(Context context, boolean isBindType){
        Intent intent = new Intent();
        intent.setClass(context, ConfigPickDeviceTypeAty.class);
        intent.putExtra("is_bind_type",isBindType);
        context.startActivity(intent);
    }
    /**
     * Registers both choice buttons for clicks, plays the spoken prompt and reads the bind flag;
     * if the extra is missing, the flag is true.
     */
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.config_pick_device_type);

        activityRes.setName(getString(R.string.config_pick_device_type_aty_title));

        activityRes.getButtonIDList().add(R.id.config_pick_device_type_wifi_btn);
        activityRes.getButtonIDList().add(R.id.config_pick_device_type_wired_btn);

        AudioPlayUtil.getInstance().playAudio(this, R.raw.config_1_audio_tip_pick_device_type);

        isBindType = getIntent().getBooleanExtra("is_bind_type",true);
    }
    @Override
    public void onClick(View v) {        switch (v.getId()) {
        case R.id.config_pick_device_type_wifi_btn:
            //                wifi
            ConfigInputWifiAty.jump(this, isBindType);
            break;
        case R.id.config_pick_device_type_wired_btn:
            //                有线
            ConfigLinkDeviceAty.jump(this, null, null,isBindType,3);
            break;
    }
    // Runs after any click, even one whose id matches neither case, so this screen leaves the back
    // stack once a path is chosen.
    finish();
    }
}
