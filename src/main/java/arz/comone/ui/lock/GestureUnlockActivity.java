/*
 * Lock screen that unlocks with a gesture pattern or, on API 23 and above, a fingerprint, then
 * forwards into the main container. onResume loads the stored gesture key from AppCache into
 * GestureLockView and starts fingerprint listening. Both the gesture view and
 * FingerprintAuthCallback report through OnGestureFinish. The screen to open afterwards travels as
 * the "jump_class" extra set by jump. The modify button routes the user through LoginAty on the
 * way to the lock settings.
 */
package arz.comone.ui.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.UserJson;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.user.setting.FingerprintHelper;
import arz.comone.ui.user.setting.SetLockActivity;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.lock.GestureLockView;

import cn.fuego.uush.R;

/**
 * 手势解锁界面
 */

public class GestureUnlockActivity extends BaseActivtiy implements GestureLockView.OnGestureFinishListener {


    /**
     * NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities above an
     * existing instance of this screen.
     */
    public static void jump(Context context, Class clazz, int errorCode) {
        Intent intent = new Intent(context, GestureUnlockActivity.class);
        intent.putExtra("jump_class", clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private GestureLockView gestureLockView;

    private TextView userNameTV;
    private Button modifyGestureBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureLockView = (GestureLockView) findViewById(R.id.gesture_pwd);
        gestureLockView.setOnGestureFinishListener(this);
        userNameTV = (TextView)findViewById(R.id.gesture_user_name);
        modifyGestureBtn = (Button)findViewById(R.id.gesture_modify_btn);
        gestureLockView = (GestureLockView) findViewById(R.id.gesture_pwd);


        // Must exist before onResume and onPause, which start and stop listening through it.
        fingerprintHelper = new FingerprintHelper();
    }

    private FingerprintHelper fingerprintHelper;



    @Override
    protected void onPause() {
        super.onPause();
        fingerprintHelper.stopListening();
    }


    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.me_user_setting_gesture_unlock);
        activityRes.getButtonIDList().add(R.id.gesture_modify_btn);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gesture_modify_btn) {
        // Marks a login verification in AppCache, then opens LoginAty with SetLockActivity as its
        // jump source under request code 100.
        AppCache.getInstance().setLoginVerify(true);
        Intent intent = new Intent(this, LoginAty.class);
        intent.putExtra(LoginAty.JUMP_SOURCE, SetLockActivity.class);
        startActivityForResult(intent,100);
        }
    }

    @Override
    public void OnGestureFinish(boolean success) {
        // On success the main container opens on the requested class, or Camera2Fragment if none
        // was given. Finishing here keeps Back from returning to the lock screen.
        if(success){
            Class target = (Class) getIntent().getSerializableExtra("jump_class");
            MainContainerAty.jump(this, target != null ? target : Camera2Fragment.class, 1);
            finish();
        }else{
            // A wrong pattern only shows the error text; the screen stays open for another try.
            showMessage(getResources().getString(R.string.login_gesture_unlock_tip_psw_error));
        }
    }

    @Override
    public void OnSettingFinish(String pwd) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listens while in the foreground (onPause stops it); a match opens the main screen.
        if (Build.VERSION.SDK_INT >= 23) {
            fingerprintHelper.startListening(new FingerprintAuthCallback(this));
        }
        // With a stored gesture the button reads "modify"; this key is what GestureLockView checks
        // input against.
        if(AppCache.getInstance().getGestureLock() !=null){
            gestureLockView.setKey(AppCache.getInstance().getGestureLock().getGesture_pwd());
            modifyGestureBtn.setText(getString(R.string.user_setting_modify_gesture_psw));
        }
        UserJson userJson = AppCache.getInstance().getUser();
        // Runs after the gesture check, so without a cached user the label becomes "create" even
        // if a gesture is stored.
        if(userJson == null){
            userNameTV.setText("");
            modifyGestureBtn.setText(getString(R.string.user_setting_create_gesture_psw));
        }else{
            userNameTV.setText(userJson.getUser_name());
        }
    }
}
