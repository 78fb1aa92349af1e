/*
 * Lets the user draw a new gesture lock. The GestureView, set to setting mode, reports the drawn
 * pattern to OnSettingFinish, which shows it in the result view. Patterns under four points are
 * rejected; otherwise a confirmation dialog appears. Confirming saves the pattern into the cached
 * GestureLockBean, clears the fingerprint flag, opens GestureUnlockActivity and finishes this
 * screen.
 */
package arz.comone.ui.user.setting;

import android.os.Bundle;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.GestureLockBean;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.lock.GestureUnlockActivity;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.PopDialogBase;
import arz.comone.widget.lock.GestureResultView;
import arz.comone.widget.lock.GestureView;

import cn.fuego.uush.R;

import java.util.List;

/**
 * 设置锁界面
 */

public class SetLockActivity extends BaseActivtiy implements GestureView.OnGestureFinishListener {

    private GestureResultView gestureResultView;
    private TextView gestureTV;
    private GestureView gestureView;


    private String newGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureResultView = (GestureResultView)findViewById(R.id.lock_set_result);
        gestureTV = (TextView)findViewById(R.id.Gesture_textView);
        //init gesture view
        gestureView = (GestureView)findViewById(R.id.lock_set_oper);
        gestureView.setIsSetting(true);
        // This activity receives the drawn pattern through the listener callbacks below.
        gestureView.setOnGestureFinishListener(this);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.me_user_setting_add_gesture_aty);
        activityRes.setName(getString(R.string.user_setting_gesture_lock_create_title));
    }

    @Override
    public void OnGestureFinish(boolean gestureSame) {

    }

    @Override
    public void OnSettingFinish(String gesture, List<Integer> linedCycleList) {

        // The result view is filled before the length check and cleared again, together with the
        // input view, when the pattern is too short.
        gestureResultView.setLinedCycles(linedCycleList);

        // For example, a pattern through three points gives size 3 and is rejected with a message;
        // four or more points go on to the confirmation dialog.
        if(linedCycleList.size() < 4){

            showMessage(getString(R.string.user_setting_gesture_lock_create_4_points_least));
            gestureView.viewClear();
            gestureResultView.viewClear();
        }else{
            newGesture = gesture;

            if(!ValidatorUtil.isEmpty(newGesture))
                confirmDialog();
        }
    }


    private void confirmDialog(){

        // Nothing is saved until onConfirm runs; cancelling keeps newGesture only in memory.
        new PopDialogBase(this,gestureTV, getString(R.string.user_setting_gesture_lock_pop_create_success_title),
                getString(R.string.user_setting_gesture_lock_pop_create_success_msg),false,
                new PopDialogBase.PopDialogListener() {
                    @Override
                    public void onConfirm() {
                        saveGesture();
                        // Saving a gesture turns the fingerprint flag off, mirroring
                        // SettingActivity, where fingerprint success blanks the gesture, so the
                        // two lock kinds are not left on together.
                        AppCache.getInstance().setHasFingerprint(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 保存锁
     */
    private void saveGesture(){

        // An existing bean is reused so its other fields survive and only the gesture password is
        // replaced.
        GestureLockBean curBean = AppCache.getInstance().getGestureLock();
        if(curBean == null){
            curBean = new GestureLockBean();
        }
        curBean.setGesture_pwd(newGesture);

        AppCache.getInstance().updateGestureLock(curBean);

        //跳转
        GestureUnlockActivity.jump(this, Camera2Fragment.class,1);
        // Finishing after the jump removes the drawing screen, so pressing back from the unlock
        // screen does not return to it.
        finish();
    }
}
