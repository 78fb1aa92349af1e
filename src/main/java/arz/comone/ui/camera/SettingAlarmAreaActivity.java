/*
 * Shows a device's live stream in landscape as the first step of choosing an alarm area, then
 * hands a snapshot to AtyPicAlarmArea. initRes reads the device and the start and end minutes from
 * the intent; the code after super.onCreate reads viewDeviceJson, so the field must be set by
 * then. onCreate registers the camera with ImageDrawerManager, adds the drawer's view, and starts
 * channel 0. The loading overlay stays until the stream handler receives STREAM_READY. The next
 * button takes a snapshot, passes its path and the minutes on, and finishes; onDestroy stops the
 * stream and removes the drawers.
 */
package arz.comone.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.P2PCryConst;
import arz.comone.p2pcry.meye.function.ImageDrawerManager;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.ui.AtyPicAlarmArea;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.Llog;
import arz.comone.utils.PhoneNetUtil;
import arz.comone.widget.CircleProgress;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SettingAlarmAreaActivity extends BaseActivtiy {

    protected ViewDeviceJson viewDeviceJson;
    protected TextView currentTimeTV;

    /**
     * The extra keys here must match the ones initRes reads; the minutes pass through this screen
     * unchanged to AtyPicAlarmArea.
     */
    public static void jump(Context context, ViewDeviceJson liveDevice, int startTimeMin, int endTimeMin) {
        Intent intent = new Intent();
        intent.setClass(context, SettingAlarmAreaActivity.class);
        intent.putExtra("live_device", liveDevice);
        intent.putExtra("start_time_min", startTimeMin);
        intent.putExtra("end_time_min", endTimeMin);
        context.startActivity(intent);
    }

    private int startTimeMin;

    private int endTimeMin;

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.setting_alarm_pick_area_aty);
        Intent intent = getIntent();
        // The device is passed as a Serializable extra, so ViewDeviceJson must be Serializable for
        // the cast to succeed.
        viewDeviceJson = (ViewDeviceJson) intent.getSerializableExtra("live_device");

        // A missing extra gives 0 for either bound.
        startTimeMin = intent.getIntExtra("start_time_min",0);
        endTimeMin = intent.getIntExtra("end_time_min",0);

        Llog.debug("起止时间：" + startTimeMin + "-" + endTimeMin + "； 传入的设备对象：" + viewDeviceJson);

        activityRes.setName(viewDeviceJson.getDevice_name());
        activityRes.getButtonIDList().add(R.id.pic_alarm_area_next_step_btn);
    }

    // 视频流就绪的通知
    private Handler streamReadyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == P2PCryConst.STREAM_READY) {
                loadVideoSuccess();
            }
        }
    };

    private CircleProgress loadingProgress;
    private TextView loadingTipTextView;

    private ImageView loadingPreviewIV;

    private ImageView loadFailedRetryBtn;
    private TextView loadFailedTipTV;

    //鱼眼设备变量
    private boolean isFishDevice = false;      //设备是不是鱼眼摄像头

    /**
     * Passed to CameraManager.setAudioPlay right after the stream starts, so audio is off unless
     * this is changed.
     */
    private boolean isPlayAudio = false;       //播放音频 开关 （默认不播放）

    /**
     * Set to true only by loadVideoSuccess; the other two state methods set it to false.
     */
    private boolean isStreamReady = false;

    /**
     * Stays -1 until onCreate selects channel 0; onDestroy stops whichever channel this holds.
     */
    private int currentChannel = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        loadingProgress = (CircleProgress) findViewById(R.id.live_play_loading_circle_progress);
        loadingTipTextView = (TextView) findViewById(R.id.live_play_loading_l_layout);

        loadingPreviewIV = (ImageView) findViewById(R.id.live_play_loading_preview_iv);
        // Fish devices show a fixed drawable; other devices show their last snapshot, with both
        // caches skipped so a rewritten file is not served stale, and the placeholder appears
        // while it loads or if it is missing.
        if (isFishDevice) {
            Glide.with(AppComOne.getInstance())
                    .load(R.drawable.camera_list_no_pic_normal)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(loadingPreviewIV);
        } else {

            Glide.with(AppComOne.getInstance())
                    .load(VideoRecordWithMp4.getDevicePicPath(viewDeviceJson.getDevice_id()))
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.camera_list_no_pic_normal)
                    .into(loadingPreviewIV);
        }

        loadFailedRetryBtn = (ImageView) findViewById(R.id.live_play_load_failed_reconnect_btn);
        loadFailedRetryBtn.setOnClickListener(this);
        loadFailedTipTV = (TextView) findViewById(R.id.live_play_load_failed_tip_tv);

        currentTimeTV = (TextView) findViewById(R.id.live_play_current_time_tv);

        //初始化播放
        ImageDrawerManager.Instant().addCameraID(viewDeviceJson.getDevice_id());
        ImageDrawerManager.Instant().createDrawer(this);
        ImageDrawerManager.IImageDrawer imageDrawer = ImageDrawerManager.Instant().IImageDrawers[0];

        CameraManager.setStreamObserver(ImageDrawerManager.Instant());

        containerRLayout = (RelativeLayout) findViewById(R.id.live_play_container_r_layout);
        // Inserted at index 0 so the video sits under the loading and failure views already in the
        // container.
        containerRLayout.addView(imageDrawer.GetView(), 0);
        //清晰度设置，控件
        currentChannel = 0;
        Llog.debug("初始化通道， currentChannel:" + currentChannel);
        // loadingVideo runs first inside this call, so the overlay is up before the stream request
        // is sent.
        startAllLiveViaChannel(currentChannel);

        CameraManager.setAudioPlay(viewDeviceJson, isPlayAudio);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.pic_alarm_area_next_step_btn:
                Llog.debug("下一步按钮");
                CameraManager.snapshot(viewDeviceJson, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // The snapshot result arrives as a path string in msg.obj.
                        String snapPath = (String) msg.obj;
                        Llog.debug("截图地址："+snapPath);

                        AtyPicAlarmArea.jump(SettingAlarmAreaActivity.this,viewDeviceJson,snapPath,startTimeMin,endTimeMin);
                        // Finishing here leads to onDestroy, which stops the live stream once the
                        // next screen has the snapshot.
                        SettingAlarmAreaActivity.this.finish();

                    }
                });
                break;
        }
    }


    /**
     * 开始指定通道视频
     */
    private void startAllLiveViaChannel(int channel) {
        loadingVideo();

        Llog.debug("切换清晰度, channel:" + channel);

        String strCameraID = ImageDrawerManager.Instant().getCameraID();
        // The stream request is skipped when no camera id has been registered with
        // ImageDrawerManager.
        if (strCameraID != null) {
            CameraManager.startLiveStream(viewDeviceJson, channel, 1, 0, streamReadyHandler);
        }
    }

    /**
     * 停止指定通道
     */
    private void stopAllLiveViaChannel(int channel) {
        Llog.debug("停止通道直播， channel:" + channel);
        String strCameraID = ImageDrawerManager.Instant().getCameraID();
        if (strCameraID != null) {
            CameraManager.stopLiveStream(viewDeviceJson, channel, 0);
        }
    }

    private RelativeLayout containerRLayout;

    private Boolean isFocused = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag limits the mobile-data warning to the first time the window gains focus, not
        // every time focus comes back.
        if (hasFocus && !isFocused) {
            isFocused = true;
            //判断一下当前是否在使用流量， 如果使用，弹窗 提醒
            if (PhoneNetUtil.isUsingPhoneNet(this)) {
                new DialogUUCommon(this)
                        .showWarning(
                                getString(R.string.live_play_tip_using_phone_net),
                                getString(R.string.confirm_sure_2_char),
                                new DialogUUCommon.OnDialogPickListener() {
                                    @Override
                                    public void onConfirm(View v) {
                                        Llog.debug("继续观看");
                                    }

                                    @Override
                                    public void onCancel(View v) {
                                        Llog.debug("不使用流量观看");
                                        // Choosing not to use mobile data closes the screen, and
                                        // onDestroy then stops the stream.
                                        finish();
                                    }
                                });
            }
        }
    }

    /**
     * Loading state: hides the failure views and shows the preview, spinner and tip with the
     * animation running.
     */
    private void loadingVideo() {
        isStreamReady = false;
        loadFailedRetryBtn.setVisibility(View.GONE);
        loadFailedTipTV.setVisibility(View.GONE);
        loadingPreviewIV.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingTipTextView.setVisibility(View.VISIBLE);
        loadingProgress.startAnimate();
    }

    /**
     * Called from the handler on STREAM_READY; hides the whole overlay so the video drawn beneath
     * it becomes visible.
     */
    private void loadVideoSuccess() {
        isStreamReady = true;
        loadFailedRetryBtn.setVisibility(View.GONE);
        loadFailedTipTV.setVisibility(View.GONE);
        loadingPreviewIV.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        loadingTipTextView.setVisibility(View.GONE);
        loadingProgress.stopAnimate();


    }


    /**
     * Shows the retry button and tip and stops the spinner; the preview image keeps whatever
     * visibility it had.
     */
    private void loadVideoFailed() {
        isStreamReady = false;
        loadFailedRetryBtn.setVisibility(View.VISIBLE);
        loadFailedTipTV.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        loadingTipTextView.setVisibility(View.GONE);
        loadingProgress.stopAnimate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Llog.waring("直播界面 onDestroy");

        // Stops the channel that was started, then deletes the drawers that createDrawer made in
        // onCreate.
        stopAllLiveViaChannel(currentChannel);

        ImageDrawerManager.Instant().deleteAllDrawer();
    }
}
