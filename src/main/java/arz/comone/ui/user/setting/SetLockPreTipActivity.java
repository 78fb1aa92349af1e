/*
 * Shows a tip page before gesture-lock creation; its one registered button opens SetLockActivity
 * and finishes this page, so pressing back from the next screen skips the tip.
 */
package arz.comone.ui.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import arz.comone.base.BaseActivtiy;

import cn.fuego.uush.R;

/**
 * 设置锁,提示页
 */

public class SetLockPreTipActivity extends BaseActivtiy {

    public static void jump(Context context){
        Intent i = new Intent();
        i.setClass(context, SetLockPreTipActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.me_user_setting_add_gesture_lock_tip);
        activityRes.setName(getString(R.string.user_setting_gesture_lock_create_tip_title));
        // This id is the only one onClick checks; clicks carrying any other id are ignored.
        activityRes.getButtonIDList().add(R.id.lock_set_next_btn);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.lock_set_next_btn){

            jumpToActivity(this,SetLockActivity.class);
            finish();
        }
    }
}
