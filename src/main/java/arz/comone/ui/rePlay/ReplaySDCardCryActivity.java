/*
 * Drives playback of recordings stored on a camera's SD card through a scrollable timeline. On
 * creation it starts a stream into an image drawer and asks the device for SD card info. A
 * successful card reply triggers a request for the recording list, which feeds the timeline. Once
 * the stream reports ready, a one-second timer advances the timeline. Timeline scroll and seek
 * callbacks turn the selected time into whole seconds and send them to the device as the replay
 * position. Device replies share one handler, so the order is card info first, then the list.
 */
package arz.comone.ui.rePlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.DDbUtils;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.P2PCryConst;
import arz.comone.p2pcry.meye.function.ImageDrawerManager;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.SDCardInfoModel;
import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.p2pcry.model.VideoListModel;
import arz.comone.player.Definition;
import arz.comone.ui.cloud.CloudDeviceDetailAty;
import arz.comone.ui.play.ScreenShotThenPopUtil;
import arz.comone.utils.AudioPlayUtil;
import arz.comone.utils.DateUtil;
import arz.comone.utils.DensityUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.PopwinUtils;
import arz.comone.utils.TipToast;
import arz.comone.widget.CircleProgress;
import arz.comone.widget.ReplayCalendarPicker;
import arz.comone.widget.ScrollTimeLine;
import arz.comone.widget.SmartToolbar;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tony.sharklibrary.entrance.SharkHeader;
import com.tony.sharklibrary.entrance.SharkLibrary;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for the record checkbox, button clicks and timeline events, so every
 * callback runs against the same fields.
 */
public class ReplaySDCardCryActivity extends BaseActivtiy implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ScrollTimeLine.OnTimeScrollListener {

    /**
     * The `what` code of the once-per-second tick that `scrollTimer` posts and `mHandler`
     * consumes.
     */
    private final static int MSG_UPDATE = 1;

    private SmartToolbar smartToolbar;
    private ScrollTimeLine timeLine;
    private CircleProgress loadingProgress;
    private TextView loadingTextView;
    private ImageView loadingPreviewIV;

    private TextView dateBtn, gotoCloudReplayBtn;
    /**
     * Null means no tick is running; `startScroll` and `stopScroll` keep at most one Timer alive.
     */
    private Timer scrollTimer = null;

    /**
     * Starts at the current time and is replaced by the card's start time, then its end time, then
     * by timeline callbacks; it feeds each tick and the date label.
     */
    private Date currentDateTime = new Date(System.currentTimeMillis());
    private boolean isAudioPlay = true;//时间线没有数据时置为false
    private boolean isShowSDCardInfo = false;//为true时弹出sdcard信息窗口，否则加载录像列表
    /**
     * Set by `timeLineStartScroll` and cleared by `timeLineStopScroll`, so the start toast and
     * `setVideoLocation` call fire once per scroll session.
     */
    private boolean isScrolling = false;

    /**
     * Made true only by `loadVideoSuccess`; recording is refused while it is false.
     */
    private boolean isStreamReady = false;
    private boolean isFishDevice = false;
    /**
     * Read from the "eventTime" extra, -1 when absent, and handed unchanged to
     * `timeLine.setDataSource`.
     */
    private int eventTimeSecs = -1;//事件发生的时间

    private RelativeLayout containerRLayout;
    /**
     * Created only for fish devices and null otherwise, so every use checks for null or sits
     * behind `isFishDevice`.
     */
    private SharkLibrary sharkLibrary;

    private VideoListModel videoList;
    private SDCardInfoModel sdCardInfo;
    private ViewDeviceJson viewDeviceJson;
    /**
     * Receives the stream status from `CameraManager.startLiveStream`; on `STREAM_READY` it hides
     * the loading views and starts the timeline tick.
     */
    private Handler streamReadyHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == P2PCryConst.STREAM_READY) {
                loadVideoSuccess();

                //注册后自动开始播放
                startScroll();
            }
        }
    };


    /**
     * Opens the screen with no event time, stored as -1.
     */
    public static void jump(Context context, ViewDeviceJson device) {
        jump(context, device, -1);
    }

    /**
     * The value goes in the "eventTime" extra, which `initRes` reads back into `eventTimeSecs`.
     */
    public static void jump(Context context, ViewDeviceJson device, int eventTimeMills) {
        Intent intent = new Intent();
        intent.setClass(context, ReplaySDCardCryActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("eventTime", eventTimeMills);
        context.startActivity(intent);
    }


    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.replay_sdcard_cry_aty);
        activityRes.setName(getString(R.string.replay_sdcard_aty_title));
        // The "device" extra must be present, because `isFishDevice` is read from it right below
        // and `initViews` uses it too.
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("device");
        eventTimeSecs = getIntent().getIntExtra("eventTime", -1);

        isFishDevice = viewDeviceJson.isFishDevice();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // `initViews` runs first because `loadingVideo` and the SD card reply both touch the views
        // it looks up.
        super.onCreate(savedInstanceState);
        initViews();
        loadingVideo();
        initP2PCryAbout();
        getSDCardInfo(false);
    }

    private void initViews() {
        loadingTextView = (TextView) findViewById(R.id.replay_loading_l_layout);
        loadingProgress = (CircleProgress) findViewById(R.id.replay_loading_circle_progress);
        loadingPreviewIV = (ImageView) findViewById(R.id.replay_loading_preview_iv);
        // Shows a placeholder image behind the loading indicator until `loadVideoSuccess` hides
        // it.
        Glide.with(this).load(R.drawable.replay_place_holder).diskCacheStrategy(DiskCacheStrategy.RESULT).into(loadingPreviewIV);

        timeLine = (ScrollTimeLine) findViewById(R.id.replay_sdcard_time_line);
        // Gets timeline callbacks (start, seek, stop, date change, scale limits) through this
        // activity.
        timeLine.setTimeSeekListener(this);

        gotoCloudReplayBtn = (TextView) findViewById(R.id.replay_sdcard_go_to_cloud_replay_btn_tv);
        gotoCloudReplayBtn.setOnClickListener(this);
        if (!viewDeviceJson.isMasterUser()) {//来分享设备的只能查看本地回放
            gotoCloudReplayBtn.setVisibility(View.GONE);
        }

        smartToolbar = (SmartToolbar) findViewById(R.id.replay_sdcard_smart_toolbar);
        // The toolbar is told the device type, which decides whether panorama commands can come
        // back through `onSharkEvent`.
        smartToolbar.setFishDeviceType(isFishDevice);
        smartToolbar.setOnEventListener(new SmartToolbar.OnEventListener() {
            @Override
            public void onDefinitionEvent(Definition definition) {

            }

            @Override
            public void onSharkEvent(SharkHeader.SharkStatusType sharkStatus) {
                if (sharkStatus != null && sharkLibrary != null) {
                    Llog.info("功能栏回调，全景库操作：" + sharkStatus);
                    sharkLibrary.dealCommand(sharkStatus, ReplaySDCardCryActivity.this);
                }
            }
        });

        dateBtn = (TextView) findViewById(R.id.replay_sdcard_calendar_pick_btn_tv);
        // Underlines the date text so it reads as tappable; tapping opens the calendar picker.
        dateBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        dateBtn.setOnClickListener(this);
        // The label first shows the initial `currentDateTime` and is refreshed from each timeline
        // callback.
        refreshDateText();

        CheckBox recordChk = (CheckBox) findViewById(R.id.replay_sdcard_record_chk);
        recordChk.setOnCheckedChangeListener(this);
        Button shotPicBtn = (Button) findViewById(R.id.replay_sdcard_screenshot_btn);
        shotPicBtn.setOnClickListener(this);
    }

    private void initP2PCryAbout() {
        // Registers the camera and creates its drawer; the drawer at index 0 is assumed to be the
        // one just created.
        ImageDrawerManager.Instant().addCameraID(viewDeviceJson.getDevice_id());
        ImageDrawerManager.Instant().createDrawer(this, isFishDevice);
        ImageDrawerManager.IImageDrawer imageDrawer = ImageDrawerManager.Instant().IImageDrawers[0];

        // Decoded frames reach the drawer manager through this observer.
        CameraManager.setStreamObserver(ImageDrawerManager.Instant());
        containerRLayout = (RelativeLayout) findViewById(R.id.replay_sdcard_sv_area);
        // Adding at index 0 puts the video view beneath the other children of the RelativeLayout,
        // so overlay controls stay on top.
        containerRLayout.addView(imageDrawer.GetView(), 0);

        if (isFishDevice) {
            DistortionBean distortion = DDbUtils.findDistortion(viewDeviceJson);
            // When no distortion record is stored for the device, this built-in parameter string
            // is used instead.
            String distortionParam = distortion != null ? distortion.getParam_content() :
                    "1280.0f,960.0f,778.0f,566.667f,482.333f,-4.046936984616534f,0.000019850264933f,-0.000000051134350f,0.000000000095768f";
            // For fish devices the drawer view is a GLSurfaceView; the panorama library renders
            // into it and receives each frame through the listener set next.
            sharkLibrary = SharkLibrary.initForVideoViaGLView(this, distortionParam, (GLSurfaceView) imageDrawer.GetView(), true);
            sharkLibrary.dealCommand(SharkHeader.SharkStatusType.StatusIInstallOnTop, this);
            ImageDrawerManager.Instant().setOnFrameListener(sharkLibrary.getScreenWrapper());
            sharkLibrary.onResume(this);
        }
        // Status messages, including `STREAM_READY`, come back to `streamReadyHandle`.
        CameraManager.startLiveStream(viewDeviceJson, 1, 3, 0, streamReadyHandle);
    }

    private void stopAllPlayback() {
        CameraManager.stopLiveStream(viewDeviceJson, 1, 0);
    }

    /**
     * All device command replies for this screen arrive here with a `DeviceRspModel` in `msg.obj`;
     * `dealSDCardInfo` handles only two command codes and ignores the rest, such as replies to
     * position and stop commands.
     */
    public Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DeviceRspModel deviceRspModel = (DeviceRspModel) msg.obj;
            dealSDCardInfo(deviceRspModel);
        }
    };

    /**
     * Runs the startup chain: the card info reply either requests the video list or shows a popup,
     * and the list reply loads the timeline.
     */
    private void dealSDCardInfo(DeviceRspModel deviceRspModel) {
        switch (deviceRspModel.getCmdCode()) {
            case DeviceCmdConst.GET_IPC_SD_CARD_SIZE://检查sdcard  弹出提示  true有 false 无
                if (deviceRspModel.isSuccess()) {

                    sdCardInfo = (SDCardInfoModel) deviceRspModel.getObj();
                    // A successful reply with no payload is treated like a failure, so the loading
                    // indicator stops instead of spinning forever.
                    if (sdCardInfo == null) {
                        Llog.error("获取sdcard 信息  失败 (设备不在线或没有sdcard)");
                        TipToast.show(this, getResources().getString(R.string.replay_sdcard_tip_return_null_msg));
                        loadVideoFailed();
                        return;
                    }

                    if (!sdCardInfo.isWithoutSDcard()) {
                        Llog.debug("有sdcard,   sdCardInfo : " + sdCardInfo.toString());
                        // `isShowSDCardInfo` was set by the call that sent this request: false at
                        // startup loads the list, true from the toolbar shows card details.
                        if (!isShowSDCardInfo) {
                            long startTime = sdCardInfo.getStartTime();
                            // The card reports seconds; for example 1,600,000,000 s becomes
                            // 1,600,000,000,000 ms for `Date`.
                            startTime = startTime * 1000L;
                            currentDateTime = new Date(startTime);

                            getVideoList();
                        } else {
                            PopwinUtils.showSDCardInfoPopwin(this, dateBtn, sdCardInfo);
                        }
                    } else {
                        Llog.error("没有sdcard,   sdCardInfo : " + sdCardInfo.toString());
                        loadVideoFailed();
                        PopwinUtils.showTipNoSDCardPopwin(this, dateBtn, true);
                    }
                } else {
                    Llog.error("获取sdcard 信息  失败 (设备不在线或没有sdcard)");
                    TipToast.show(this, getResources().getString(R.string.replay_sdcard_tip_return_null_msg));
                    loadVideoFailed();
                }
                break;
            case DeviceCmdConst.GET_RECORD_VIDEO_LIST:
                if (deviceRspModel.isSuccess()) {
                    videoList = (VideoListModel) deviceRspModel.getObj();

                    long videoMaxTime = 0;
                    if (sdCardInfo != null) {
                        // Multiplying by a long literal keeps the product in long arithmetic;
                        // without card info the timeline end falls back to 0 ms.
                        videoMaxTime = sdCardInfo.getEndTime() * 1000L;
                    }
                    currentDateTime = new Date(videoMaxTime);

                    // This local list hides the field of the same name; it is what the timeline
                    // receives.
                    List<VideoDataModel> videoList = this.videoList.getVideoList();
                    Llog.debug("视频列表数目 = " + videoList.size() + " ; 内容：" + videoList.toString());

                    if (!videoList.isEmpty()) {
                        VideoDataModel videoDataModel = videoList.get(0);
                        Llog.debug("=== 最后一个视频信息：" + videoDataModel.toString());
                    }
                    //设置时间线
                    timeLine.setDataSource(videoMaxTime, videoList, eventTimeSecs);
                } else {
                    Llog.error("获取sdcard录像列表  失败  (设备不在线或没有录像。    没有sdcard的可能很小，因为会首先检测有没有sdcard)");
                    loadVideoFailed();
                }
                break;
        }
    }

    @Override
    public void topRightTitleClick(View v) {
        getSDCardInfo(true);
    }

    private void getSDCardInfo(boolean isShowSDCardInfo) {
        // Stored before the request so the asynchronous reply knows which branch to take; a later
        // call overwrites it.
        this.isShowSDCardInfo = isShowSDCardInfo;
        CameraManager.getSDCardSize(viewDeviceJson, msgHandler);
    }

    private void getVideoList() {
        CameraManager.getSDCardVideoList(viewDeviceJson, msgHandler);
    }

    /**
     * Tells the device to stop SD replay; the reply goes to `msgHandler`, which has no case for
     * it.
     */
    public void setReplayStop() {
        CameraManager.setSDCardReplayStop(viewDeviceJson, msgHandler);
    }

    private int lastSetTime = 0;//用来管理双指缩放是timeline重绘的不会重复设置同一时间点！！！

    /**
     * Sends a replay position only when it differs from the last one sent, so repeated callbacks
     * with the same second send just one command.
     */
    private void setVideoLocation(int secondTime) {
        if (lastSetTime != secondTime) {
            lastSetTime = secondTime;
            // `hasData` is a static flag on `ScrollTimeLine`, shared across instances, that says
            // whether the timeline holds recordings.
            if (ScrollTimeLine.hasData) {
                Llog.debug(" 时间线有数据，目前选择的秒数是：" + secondTime);
                CameraManager.setSDCardReplayVideoLocation(viewDeviceJson, secondTime, msgHandler);
            } else {
                Llog.waring("时间线没有数据：" + ScrollTimeLine.hasData);
                isAudioPlay = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tick stops first, so no update reaches the timeline while the device replay and the
        // stream are being stopped; the drawers are deleted after the stream feeding them has
        // stopped.
        stopScroll();
        setReplayStop();
        stopAllPlayback();
        ImageDrawerManager.Instant().deleteAllDrawer();
    }

    private void loadingVideo() {
        isStreamReady = false;
        loadingPreviewIV.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.VISIBLE);
        // Resets readiness, so recording stays refused until the stream reports ready again.
        loadingProgress.startAnimate();
    }

    private void loadVideoSuccess() {
        isStreamReady = true;
        loadingPreviewIV.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.stopAnimate();
    }

    /**
     * Unlike success, this leaves the placeholder image visible and only removes the progress
     * indicator and text.
     */
    private void loadVideoFailed() {
        isStreamReady = false;
        loadingTextView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.stopAnimate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replay_sdcard_calendar_pick_btn_tv://选择日期
                Llog.debug("sdcard 选择日期");
                showDatePickPopWin();
                break;
            case R.id.replay_sdcard_go_to_cloud_replay_btn_tv:
                Llog.debug("进入云回放");
                // Finishing right after the jump runs `onDestroy`, which stops this replay and its
                // stream before cloud replay takes over.
                CloudDeviceDetailAty.jump(this, viewDeviceJson);
                finish();
                break;
            case R.id.replay_sdcard_screenshot_btn:
                dealSnapshot();
                break;
        }
    }

    //处理截图
    private void dealSnapshot() {
        Llog.debug("截图按钮");
        // The shutter sound plays when the button is pressed, before the snapshot result returns.
        AudioPlayUtil.getInstance().playAudio(this, R.raw.screen_shot_audio);
        CameraManager.snapshot(viewDeviceJson, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Llog.debug("截图返回");
                String picPath = (String) msg.obj;
                // A null path means no picture was saved, so no preview pops up; otherwise the
                // preview is placed 93 dp above the video area, converted to pixels.
                if (picPath != null) {
                    ScreenShotThenPopUtil.getInstance().show(ReplaySDCardCryActivity.this, picPath, 1, containerRLayout, 0, -DensityUtil.dip2px(ReplaySDCardCryActivity.this, 93));
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.replay_sdcard_record_chk:
                dealRecordVideo(isChecked);
                break;
        }
    }

    /**
     * 处理录像
     *
     * @param isChecked
     */
    private void dealRecordVideo(boolean isChecked) {
        // Start and stop commands go to the device only once the stream is ready; otherwise the
        // user sees a toast.
        if (isStreamReady) {
            if (isChecked) {
                CameraManager.startRecord(viewDeviceJson);
            } else {
                Llog.debug("停止录像按钮");
                CameraManager.stopRecord(viewDeviceJson);
            }
        } else {
            TipToast.show(this, getString(R.string.live_and_replay_sdcard_tip_video_un_open));
        }
    }

    //显示日期选择窗口
    private void showDatePickPopWin() {

        // The picker drops down from the date label, and the chosen day comes back as a midnight
        // timestamp in milliseconds.
        ReplayCalendarPicker replayCalendarPicker = new ReplayCalendarPicker(this, dateBtn, new ReplayCalendarPicker.DatePickerListener() {
            @Override
            public void onPick(long pickTimeMills) {
                Llog.debug("选择的日期零点时间戳：" + pickTimeMills);
                Date pickDate = new Date(pickTimeMills);
                // The day count is taken between the picked date and the time now shown; the
                // timeline uses it together with the date to jump to that day.
                int nowDayNumSinceEpoch = DateUtil.countDayNum(pickDate, currentDateTime);
                timeLine.reset2NoonUTCByDate(nowDayNumSinceEpoch, pickDate);
            }
        });
        replayCalendarPicker.showAsDropDown();
    }

    /**
     * Posts a tick at once and then every 1000 ms; the null check means a second call, for example
     * from both stream ready and a scroll start, adds no second timer.
     */
    private void startScroll() {
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            scrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE;
                    // The Timer runs on its own thread, so the tick is passed to `mHandler`, whose
                    // thread then updates the timeline view.
                    mHandler.sendEmptyMessage(msg.what);
                }
            }, 0, 1000);
        }
    }

    private void stopScroll() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    private void refreshDateText() {
        // The label shows `currentDateTime` formatted as yyyy-MM-dd by `DateUtil.DateToStringUTC`.
        String currentDateStr = DateUtil.DateToStringUTC(currentDateTime, "yyyy-MM-dd");
        dateBtn.setText(currentDateStr);
    }

    //-----------------------------------------------------------------------------

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 更新时钟
                case MSG_UPDATE:
                    // Each tick advances the timeline by 1 with `currentDateTime` as its
                    // reference.
                    timeLine.updateScroll(1, currentDateTime);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void timeLineStartScroll(Date onTime) {
        if (!isScrolling) {
            isScrolling = true;

            startScroll();
            TipToast.show(this, getString(R.string.replay_sdcard_tip_start_stream));

            // Milliseconds become whole seconds, with the remainder dropped: 1,600,000,000,500 ms
            // becomes 1,600,000,000 s, which fits in an int.
            int second = (int) (onTime.getTime() / 1000);
            Llog.debug("setSDCardReplayVideoLocation  timeLineStartScroll   时间线  timeLineStartScroll work:" + second);
            setVideoLocation(second);
        }
    }

    @Override
    public void timeLineSeekTo(Date onTime, boolean isDragOver) {
        currentDateTime = onTime;
        refreshDateText();

        if (!isDragOver) {
            int second = (int) (onTime.getTime() / 1000);
            Llog.error("setSDCardReplayVideoLocation      选定  时间线  timeLineSeekTo:" + second + " 秒数");
            setVideoLocation(second);
        }
    }

    @Override
    public void timeLineDateChange(long prevDateTimeMillis, long currentDateTimeMillis) {
        Llog.debug("接收 +++++++++++++++++ 滑动到另一天,days = " + prevDateTimeMillis + " , currentTimeMills = " + currentDateTimeMillis + " ," +
                "日期时间：" + DateUtil.DateToStringUTC(new Date(currentDateTimeMillis)));
        currentDateTime = new Date(currentDateTimeMillis);
        refreshDateText();
    }

    @Override
    public void timeLineStopScroll(Date onTime) {
        currentDateTime = onTime;
        Llog.debug("时间线  timeLineStopScroll");
        refreshDateText();
        if (isScrolling) {
            isScrolling = false;
            stopScroll();
            TipToast.show(this, getString(R.string.replay_sdcard_tip_no_video_current_time_point));
        }
    }

    @Override
    public void timeLineScaleOnMax(boolean isThisTime) {
        if (isThisTime) {
            TipToast.show(this, getString(R.string.replay_sdcard_tip_timeline_scaled_max));
        }
    }

    @Override
    public void timeLineScaleOnMin(boolean isThisTime) {
        if (isThisTime) {
            TipToast.show(this, getString(R.string.replay_sdcard_tip_timeline_scaled_min));
        }
    }

}
