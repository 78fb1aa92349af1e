/*
 * Runs the startup screen. It applies the stored locale, loads a poster image with Glide from a
 * URL built from the first cached camera's device id, and starts the permission check once that
 * load ends, whether it succeeded or failed. If all four requested permissions are granted, it
 * creates the storage folders and starts a once-per-second countdown, using runnable to post work
 * and handler to update the label. When the countdown passes zero, it opens gesture unlock, the
 * main container or login, and finishes. If any permission is refused, a dialog either opens the
 * app settings page, and the check repeats when the user returns, or closes the activity.
 */
package arz.comone.ui.splash;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.MemoryCache;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UUResponse;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.lock.GestureUnlockActivity;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.user.LanguageBean;
import arz.comone.utils.Llog;
import arz.comone.utils.LocaleUtil;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.message.PushAgent;

import java.io.File;

import rx.functions.Action1;

public class SplashAty extends AppCompatActivity {
    /**
     * Request code that ties the settings page result back to onActivityResult.
     */
    private static final int SET_PERMISSION_BACK = 2457;
    /**
     * Countdown length in seconds; timeCount starts from this value and is reset to it when the
     * countdown ends.
     */
    private int posterTimeSec = 5;
    private int timeCount = posterTimeSec;
    private TextView timeCountTV;
    /**
     * Receives the remaining seconds as msg.what and writes them into the countdown label through
     * the splash_time_countdown format string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Llog.info("海报界面倒计时 %1$d 秒", msg.what);
            timeCountTV.setText(String.format(getString(R.string.splash_time_countdown), msg.what));
        }
    };

    /**
     * Each run sends the current count and then decrements it. With posterTimeSec 5, the label
     * gets 5, 4, 3, 2, 1, 0 at one-second intervals. After 0 is sent, the count becomes -1, so it
     * is reset to 5 and gotoInside runs instead of scheduling another tick.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(timeCount);
            timeCount--;
            if (timeCount < 0) {
                timeCount = posterTimeSec;
                gotoInside();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * A logged-in user goes to gesture unlock if fingerprint or gesture unlock is enabled, and
     * otherwise to the main container; both get Camera2Fragment.class and 1. A user who is not
     * logged in goes to login. The splash screen then finishes, so Back does not return to it.
     */
    private void gotoInside() {
        if (MemoryCache.isLogined()) {
            if (AppCache.getInstance().isHasFingerprint() || AppCache.getInstance().isHasGesture()) {
                GestureUnlockActivity.jump(this, Camera2Fragment.class, 1);
            } else
                MainContainerAty.jump(this, Camera2Fragment.class, 1);
        } else {
            LoginAty.jump(this, 0);
        }
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView and before any getString call
        // below.
        LanguageBean languageBean = LocaleUtil.getUserSetLocale();
        LocaleUtil.setLanguage(languageBean);
        setContentView(R.layout.aty_splash);
        timeCountTV = (TextView) findViewById(R.id.splash_factory_poster_time_count_tv);
        // Shows the full count before the countdown starts. The label is made visible only in
        // initEverything.
        timeCountTV.setText(String.format(getString(R.string.splash_time_countdown), posterTimeSec));

        ImageView posterIV = (ImageView) findViewById(R.id.splash_factory_poster_iv);
        Llog.info("获取海报地址：%1$s", getPosterUrl());
        // Both listener callbacks call checkPermissionThenInit, so the permission check waits
        // until the poster load ends either way. Returning false leaves Glide's normal handling of
        // the target in place.
        Glide.with(this)
                .load(getPosterUrl())
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Llog.info("加载海报异常");
                        checkPermissionThenInit();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        Llog.info("加载海报成功");
                        checkPermissionThenInit();
                        return false;
                    }
                })
                .into(posterIV);
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Reads the current user's cached camera list JSON, parses it with Gson, and takes the first
     * four characters of the first device's id. For example, id "ABCD1234" gives "ABCD", which is
     * formatted into the splash_poster_url template. Any exception returns an empty string: no
     * cached user, no stored list, empty rows, or an id shorter than four characters.
     */
    private String getPosterUrl() {
        try {
            UserJson userJson = AppCache.getInstance().getUser();
            String gsonStr = SharedPrefUtil.getCameraList(userJson.getUser_id());
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full nested generic type, so Gson can
            // build the response, its rows object and the device entries.
            UUResponse<RowsObjBean<ViewDeviceJson>> response = gson.fromJson(gsonStr, new TypeToken<UUResponse<RowsObjBean<ViewDeviceJson>>>() {
            }.getType());
            String factoryID = response.getObj().getRows().get(0).getDevice_id().substring(0, 4);
            return String.format(getString(R.string.splash_poster_url), factoryID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private void checkPermissionThenInit() {
        Llog.debug("检查权限");
        // RxPermissions emits one Boolean, true only when every listed permission is granted.
        new RxPermissions(this)
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Llog.debug("全部都同意了");
                            initEverything();
                        } else {
                            Llog.debug("至少有一个没同意");
                            // The dialog cannot be cancelled, so the user must either open
                            // settings or leave.
                            new AlertDialog.Builder(SplashAty.this)
                                    .setTitle(R.string.splash_need_permission_dialog_title)
                                    .setMessage(R.string.splash_need_permission_dialog_message)
                                    .setPositiveButton(R.string.splash_need_permission_dialog_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens this app's details page in system settings,
                                            // where permissions can be changed. The result comes
                                            // back under SET_PERMISSION_BACK.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", AppComOne.getInstance().getPackageName(), null);
                                            intent.setData(uri);
                                            Llog.debug("点击确认按钮，同意重新赋予权限, 现在重新请求权限, intent.Uri:" + uri.toString());
                                            startActivityForResult(intent, SET_PERMISSION_BACK);
                                        }
                                    })
                                    .setNegativeButton(R.string.splash_need_permission_dialog_refuse, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Llog.debug("拒绝修改权限");
                                            finish();
                                        }
                                    })
                                    .setCancelable(false).show();
                        }
                    }
                });
    }

    private void initEverything() {
        Llog.debug("初始化 initEverything");
        makeFileFolders();
        timeCountTV.setVisibility(View.VISIBLE);
        // A zero delay puts the first tick on the handler queue right away. That tick shows the
        // full count, and later ticks follow every second.
        handler.postDelayed(runnable, 0);
    }

    /**
     * Creates each storage directory that does not exist yet, including missing parents. Only the
     * cache directory's mkdirs result is logged.
     */
    private void makeFileFolders() {
        File filePathVideo = new File(AppCache.getInstance().getVideoPath());
        File filePathScrShot = new File(AppCache.getInstance().getScreenPath());
        File filePathGifPic = new File(AppCache.getInstance().getGifPicPath());
        File filePathAlarm = new File(AppCache.getInstance().getAlarmPath());
        File filePathCache = new File(AppCache.getInstance().getCachePath());

        if (!filePathVideo.exists()) {
            filePathVideo.mkdirs();
        }

        if (!filePathScrShot.exists()) {
            filePathScrShot.mkdirs();
        }

        if (!filePathGifPic.exists()) {
            filePathGifPic.mkdirs();
        }

        if (!filePathAlarm.exists()) {
            filePathAlarm.mkdirs();
        }

        if (!filePathCache.exists()) {
            boolean isS = filePathCache.mkdirs();
            Llog.debug("初始化文件存储结果：" + isS);
        }
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending runnable and message, so the countdown cannot call
        // gotoInside after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Llog.debug("onActivityResult, requestCode = " + requestCode + "; resultCode = " + resultCode);
        switch (requestCode) {
            case SET_PERMISSION_BACK:
                // The settings page's result code is only logged. Either way, the permissions are
                // requested again, since their actual grant state decides what happens next.
                if (resultCode == Activity.RESULT_OK) {
                    Llog.debug("设置权限返回  RESULT_OK");
                } else {
                    Llog.debug("设置权限返回  RESULT 不 OK");
                }
                checkPermissionThenInit();
                break;
            default:
                break;
        }
    }
}
