/*
 * Shows the live video of one camera passed in the intent, with controls for recording, audio,
 * talk-back, snapshots, stream definition and pan/tilt, and for panoramic devices the fisheye view
 * plus bulb and night-vision settings. onCreate binds the views, then testP2PCryLive creates a
 * single image drawer, puts its view in the video container and starts channel 0. When the
 * stream-ready message arrives, the loading UI is hidden, isStreamReady is set and a one-second
 * traffic timer starts. Recording and audio toggles act only once isStreamReady is true, and each
 * portrait control is kept in step with its full-screen twin. onConfigurationChanged swaps between
 * the portrait layout and a landscape full-screen overlay, and onDestroy stops the timer, the
 * viewer-count subscription and the stream.
 */
package arz.comone.player;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.DeviceLiveStatus;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.DDbUtils;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.P2PCryConst;
import arz.comone.p2pcry.meye.function.ImageDrawerManager;
import arz.comone.p2pcry.meye.function.OnDragEdgeListener;
import arz.comone.p2pcry.meye.function.OnSingleTapListener;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.p2pcry.msg.INetworkMsgNotify;
import arz.comone.p2pcry.msg.NetworkMsg;
import arz.comone.p2pcry.msg.beans.MsgUserCountResult;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.ui.camera.CameraSettingActivity;
import arz.comone.ui.camera.CameraShareActivity;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.play.ScreenShotThenPopUtil;
import arz.comone.ui.rePlay.ReplaySDCardCryActivity;
import arz.comone.utils.AudioPlayUtil;
import arz.comone.utils.DensityUtil;
import arz.comone.utils.FileHelper;
import arz.comone.utils.Llog;
import arz.comone.utils.PhoneNetUtil;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.AlarmAreaView;
import arz.comone.widget.BorderLinesView;
import arz.comone.widget.CheckBoxPro;
import arz.comone.widget.CircleProgress;
import arz.comone.widget.CircleSteeringView;
import arz.comone.widget.SmartToolbar;
import arz.comone.widget.TristateChangeListener;
import arz.comone.widget.TristateLinear;
import arz.comone.widget.TristateSwitch;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tony.sharklibrary.entrance.SharkHeader;
import com.tony.sharklibrary.entrance.SharkLibrary;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备直播回放
 */
public class LivePlay2Activity extends BaseActivtiy implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
        CircleSteeringView.DirectionCallback, SharkHeader.ISharkLibStatus {

    //直播传入设备的对象
    protected ViewDeviceJson viewDeviceJson;

    //根布局
    private ViewGroup rootContainer;

    //是否是全景设备
    private boolean isFishDevice = false;

    // 视频准备完毕
    private boolean isStreamReady = false;
    // 是否需要播放声音
    private boolean isPlayAudio = false;
    /**
     * Portrait audio toggle; onCheckedChanged keeps it in the same state as voiceFullCB, and both
     * are forced off while the stream is not ready.
     */
    private CheckBoxPro voiceCB;

    private CheckBoxPro voiceFullCB;

    // 录像
    private CheckBoxPro recordCB;
    /**
     * Clock text refreshed by periodHandler on each traffic tick; it is hidden in landscape, where
     * currentTimeFullTV shows the same value.
     */
    protected TextView currentTimeTV;
    /**
     * Full-screen twin of recordCB; dealRecordVideo sets both so that they always show the same
     * recording state.
     */
    private CheckBoxPro recordFullCB;
    protected TextView currentTimeFullTV;

    // 视频主体区域 图标缓冲界面
    private RelativeLayout containerRLayout;
    private ImageView loadingPreviewIV;
    private CircleProgress loadingProgress;
    private TextView loadingTipTextView;
    private ImageView loadFailedRetryBtn;
    private TextView loadFailedTipTV;
    private Button goReplayBtn;

    // 截图
    private Button screenShotBtn;
    // 全屏截图
    private CheckBox screenShotFullBtn;

    // 全屏外框
    private View fullScreenBorder;
    // 全屏码流标题名称
    private TextView fullTitleNameTV;
    // 全屏码流速度
    private TextView fullFlowTV;
    // 全屏观看人数
    private TextView fullWatchNumTV;
    //全屏按钮 退出全屏
    private ImageButton quitFullScreenBtn;
    // 讲话按钮
    private Button talkBtn;
    private Button talkFullBtn;
    //是否全屏
    private boolean isFullScreen = false;

    // 码流速度
    private TextView flowTV;
    /**
     * Shows the viewer count for this device; it is updated by networkMsgNotify together with
     * fullWatchNumTV.
     */
    private TextView watchNumTV;

    //码流相关
    private TextView definitionFullBtn;

    //头部 状态显示器
    protected SmartToolbar smartToolbar;

    //摇头机相关UI
    private View portraitHidableRLayout; //可隐藏的 竖屏界面右侧
    /**
     * Landscape steering control; it is visible only in full screen and only for devices where
     * isCanShake() is true, and its direction callback sends PTZ speeds.
     */
    private CircleSteeringView rockerView; //摇头机的摇杆 横竖屏

    //全景设备相关UI
    private View fishBulbHidableRLayout; //全景设备 可隐藏区域

    /**
     * Night-vision mode selector; state 2 enables tristateLinear and any other state disables it,
     * and only user changes are sent to the device.
     */
    private TristateSwitch nightVisionTristateSwitch; //全景设备 三态开关
    private TristateLinear tristateLinear; //全景设备 三态联动

    /**
     * Bulb on/off switch; its state comes from the GET_IPC_STATUS reply, and user toggles are sent
     * with setBulbStatus.
     */
    private CheckBoxPro bulbSwitch;  //全景设备 灯泡开关
    private TextView bulbSwitchStateTV; //全景设备 灯泡开关状态显示

    //竖屏界面右侧开关  是否显示的
    private boolean isShowPortraitHidableView;


    //流量定时器
    private Timer flowTimer;
    /**
     * Message code that the traffic TimerTask posts to periodHandler, so view updates run on the
     * handler's thread rather than on the Timer thread.
     */
    private static final int WHAT_FLOW = 1;
    //全景码流相关的 测试
    private SharkLibrary sharkLibrary;
    //全景设备 边框线界面
    private BorderLinesView borderLinesView;

    /**
     * Block with the traffic and viewer labels; it is hidden in landscape by
     * changeUIViaOrientation.
     */
    protected View statisticsLayout;

    /**
     * 传入直播界面
     *
     * @param context 对象
     * @param device  对象
     */
    public static void jump(Context context, ViewDeviceJson device) {
        // The device goes in under the key "live_device", which initRes reads back with
        // getSerializableExtra, so the two keys must stay the same.
        Intent intent = new Intent();
        intent.setClass(context, LivePlay2Activity.class);
        intent.putExtra("live_device", device);
        context.startActivity(intent);
    }

    /**
     * Cancels the traffic timer and clears the field, so a later startFlow can create a new one;
     * calling it when no timer exists does nothing.
     */
    private void stopFlow() {
        if (flowTimer != null) {
            flowTimer.cancel();
            flowTimer = null;
        }
    }

    /**
     * Starts the traffic timer at most once: the null check makes repeated stream-ready events
     * reuse the running timer instead of stacking timers.
     */
    private void startFlow() {
        if (flowTimer == null) {
            flowTimer = new Timer();
            // Runs immediately and then every 1000 ms on the Timer's own thread, which is why
            // results go through periodHandler instead of touching views here.
            flowTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long streamSize = CameraManager.getReceiveSize(viewDeviceJson);

                    // Ticks with a received size of zero or less post nothing, so the traffic
                    // label and the clock both stay frozen until data is counted.
                    if (streamSize > 0) {
                        String sizeStr = FileHelper.formatFileSizeKB(streamSize, "#0.0");
                        Message msg = new Message();
                        msg.what = WHAT_FLOW;
                        msg.obj = sizeStr;
                        periodHandler.sendMessage(msg);
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Loads the layout and reads the device from the intent; onCreate later relies on
     * viewDeviceJson and isFishDevice set here.
     */
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.live_play_aty);

        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("live_device");
        // Decides the rest of the setup: fisheye rendering through SharkLibrary instead of tap and
        // drag listeners, a fixed preview image, and a hidden save button.
        isFishDevice = viewDeviceJson.isFishDevice();

        Llog.info("传入的设备对象：" + viewDeviceJson);

        activityRes.setName(viewDeviceJson.getDevice_name());

        // These three button ids are registered with activityRes; their clicks are handled by the
        // first three cases of onClick.
        activityRes.getButtonIDList().add(R.id.live_play_portrait_hidable_rotate_btn);
        activityRes.getButtonIDList().add(R.id.live_play_portrait_hidable_share_btn);
        activityRes.getButtonIDList().add(R.id.live_play_portrait_hidable_setting_btn);
    }

    /**
     * Top-right button handler: it asks for landscape, and onConfigurationChanged then builds the
     * full-screen UI.
     */
    @Override
    public void topRightTitleClick(View v) {
        Llog.info("全屏按钮");
        // Removing the layout transition before rotating keeps the many visibility changes during
        // the switch from being animated.
        rootContainer.setLayoutTransition(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Main-thread handler for WHAT_FLOW ticks; it writes the traffic text to both labels and
     * stamps the current time on both clocks.
     */
    private Handler periodHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FLOW:
                    String flowStr = (String) msg.obj;
                    flowTV.setText(getString(R.string.live_play_flow_size) + flowStr);
                    fullFlowTV.setText(getString(R.string.live_play_flow_size) + flowStr);

                    // The clock is formatted here, at each traffic tick, so it only advances while
                    // traffic messages keep coming.
                    CharSequence timeStr = DateFormat.format("yyyy-MM-dd  HH:mm:ss", System.currentTimeMillis());
                    currentTimeTV.setText(timeStr);
                    currentTimeFullTV.setText(timeStr);
                    break;
            }
        }
    };

    /**
     * Rotation is handled in place, without recreating the activity, by first changing the window
     * flags and then the view visibility.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏
        int orientation = newConfig.orientation;
        Llog.info("横竖屏int：" + orientation);

        refreshSystemUI(orientation);
        changeUIViaOrientation(orientation);
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: landscape adds the fullscreen and
     * no-limits window flags, and any other value clears both.
     */
    private void refreshSystemUI(int orientation) {
        if (orientation == 2) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Whether the full-screen overlay is currently shown; single taps toggle it, and entering
     * landscape resets it to true.
     */
    private boolean isShowFullBorder = true;

    /**
     * Tap handler for non-panoramic devices; it does nothing in portrait. In landscape each tap
     * flips the overlay, and the rocker follows the overlay but only for devices that can shake.
     */
    private void hideOrShowFullScreenBorder() {
        if (isFullScreen) {
            //全屏是 显示或隐藏顶部混合布局
            Llog.waring("全屏时 显示或隐藏全景标题栏");
            isShowFullBorder = !isShowFullBorder;
            fullScreenBorder.setVisibility(isShowFullBorder ? View.VISIBLE : View.GONE);
            if (viewDeviceJson.isCanShake() && isShowFullBorder) {
                rockerView.setVisibility(View.VISIBLE);
            } else {
                rockerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Switches the UI for an orientation: landscape shows the overlay and rocker and hides the
     * title bar, bottom bar, statistics, toolbar, clock, voice toggle and side panels; portrait
     * reverses this.
     */
    protected void changeUIViaOrientation(int orientation) {
        isFullScreen = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        //竖屏
        rootContainer.setLayoutTransition(isFullScreen ? null : new LayoutTransition());

        rockerView.setVisibility((viewDeviceJson.isCanShake() && isFullScreen) ? View.VISIBLE : View.GONE);


        //全屏框显示
        isShowFullBorder = isFullScreen || isShowFullBorder;

        fullScreenBorder.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        //竖屏
        findViewById(R.id.live_play_title_bar_layout).setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.live_play_bottom_l_layout).setVisibility(isFullScreen ? View.GONE : View.VISIBLE);

        currentTimeTV.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);

        statisticsLayout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        smartToolbar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);


        // 全景设备隐藏按钮区域
        if (isFullScreen) {
            // Side panels never show in full screen; portrait restores them from
            // isShowPortraitHidableView, the state last chosen with the rocker-show checkbox.
            portraitHidableRLayout.setVisibility(View.GONE);
            fishBulbHidableRLayout.setVisibility(View.GONE);
        } else {
            controlHidableRLayout(isShowPortraitHidableView);
        }
        voiceCB.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);

    }

    /**
     * Binds all views and listeners, then starts playback through testP2PCryLive as its last step,
     * after every view that the stream callbacks touch has been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses isFishDevice, which initRes sets; panoramic devices hide the save button and keep
        // the default orientation, while others follow the sensor in all four directions.
        if (isFishDevice) {
            Llog.info("设备是全景设备");
            getSaveButton().setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // 加载缓冲
        loadingProgress = (CircleProgress) findViewById(R.id.live_play_loading_circle_progress);
        loadingTipTextView = (TextView) findViewById(R.id.live_play_loading_l_layout);
        loadingPreviewIV = (ImageView) findViewById(R.id.live_play_loading_preview_iv);
        loadingPreviewIV.setVisibility(View.VISIBLE);

        // Panoramic devices always show the generic placeholder. Others load the device's stored
        // picture with caching turned off, so a newer snapshot on disk is picked up, and fall back
        // to the placeholder.
        if (isFishDevice) {
            Glide.with(AppComOne.getInstance()).load(R.drawable.camera_list_no_pic_normal)
                    .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(loadingPreviewIV);
        } else {
            Glide.with(AppComOne.getInstance()).load(VideoRecordWithMp4.getDevicePicPath(viewDeviceJson.getDevice_id()))
                    .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .placeholder(R.drawable.camera_list_no_pic_normal).into(loadingPreviewIV);
        }

        //加载失败视图
        loadFailedRetryBtn = (ImageView) findViewById(R.id.live_play_load_failed_reconnect_btn);
        // The retry button's click is handled in onClick, where it only calls loadingVideo.
        loadFailedRetryBtn.setOnClickListener(this);
        loadFailedTipTV = (TextView) findViewById(R.id.live_play_load_failed_tip_tv);

        // 按钮部分
        smartToolbar = (SmartToolbar) findViewById(R.id.live_play_smart_toolbar_l_layout);
        // The toolbar gets the device type and its available definitions; its callbacks route
        // definition picks to changeDefinition and panorama commands to sharkLibrary.
        smartToolbar.setFishDeviceType(isFishDevice);
        smartToolbar.setDefinitions(viewDeviceJson.getDefinitions());
        smartToolbar.setOnEventListener(new SmartToolbar.OnEventListener() {
            @Override
            public void onDefinitionEvent(Definition definition) {
                if (definition != null) {
                    Llog.info("功能栏回调，清晰度：" + definition.toString());
                    changeDefinition(definition);
                }
            }

            @Override
            public void onSharkEvent(SharkHeader.SharkStatusType sharkStatus) {
                if (sharkStatus != null) {
                    // sharkLibrary exists only for panoramic devices, so panorama commands from
                    // the toolbar are ignored for other devices.
                    if (sharkLibrary != null) {
                        Llog.info("功能栏回调，全景库操作：" + sharkStatus);
                        sharkLibrary.dealCommand(sharkStatus, LivePlay2Activity.this);
                    }
                }
            }
        });

        // Both record checkboxes and both voice checkboxes share this activity's onCheckedChanged,
        // which tells them apart by view id.
        recordCB = (CheckBoxPro) findViewById(R.id.live_play_record_video_cb);
        voiceCB = (CheckBoxPro) findViewById(R.id.live_play_voice_check_box);
        recordCB.setOnCheckedChangeListener(this);
        voiceCB.setOnCheckedChangeListener(this);

        screenShotBtn = (Button) findViewById(R.id.live_play_screen_shot_btn);
        talkBtn = (Button) findViewById(R.id.live_play_talk_btn);

        goReplayBtn = (Button) findViewById(R.id.live_play_replay_btn);

        screenShotBtn.setOnClickListener(this);
        goReplayBtn.setOnClickListener(this);
        // Talk buttons use touch events rather than clicks, so that speaking lasts exactly as long
        // as the button is held down.
        talkBtn.setOnTouchListener(this);


        //全屏-- 顶部
        fullScreenBorder = findViewById(R.id.live_play_full_screen_border_layout);

        // Full-screen twins of the record and voice toggles; they route to the same handler cases
        // as the portrait ones.
        recordFullCB = (CheckBoxPro) findViewById(R.id.real_play_normal_full_screen_record_cb);
        voiceFullCB = (CheckBoxPro) findViewById(R.id.real_play_voice_full_screen_check_box);

        recordFullCB.setOnCheckedChangeListener(this);
        voiceFullCB.setOnCheckedChangeListener(this);

        talkFullBtn = (Button) findViewById(R.id.real_play_normal_full_screen_talk_btn);
        talkFullBtn.setOnTouchListener(this);


        // The full-screen snapshot control is a CheckBox, but it is handled as a click in onClick,
        // together with the portrait snapshot button.
        screenShotFullBtn = (CheckBox) findViewById(R.id.real_play_normal_full_screen_shot_btn);
        screenShotFullBtn.setOnClickListener(this);

        // 码流
        definitionFullBtn = (TextView) findViewById(R.id.real_play_fullsc_stream_mode_tv);
        // Tapping the full-screen definition label moves the toolbar to its next definition; the
        // stream switch itself happens only in changeDefinition.
        definitionFullBtn.setOnClickListener(this);

        fullTitleNameTV = (TextView) findViewById(R.id.real_play_normal_full_screen_title);
        fullTitleNameTV.setText(viewDeviceJson.getDevice_name());

        fullFlowTV = (TextView) findViewById(R.id.real_play_normal_full_screen_speed_tv);
        fullWatchNumTV = (TextView) findViewById(R.id.real_play_normal_full_screen_watching_num_tv);


        quitFullScreenBtn = (ImageButton) findViewById(R.id.real_play_normal_full_screen_title_back_btn);

        // 隐藏区域
        portraitHidableRLayout = findViewById(R.id.live_play_portrait_hidable_r_layout);
        // Side panel with the bulb and night-vision controls; controlHidableRLayout shows it only
        // for devices where isCanBulb() is true.
        fishBulbHidableRLayout = findViewById(R.id.live_play_bulb_operate_layout);

        //右侧显示遥控器的开关按钮
        CheckBoxPro rockerShowCB = (CheckBoxPro) findViewById(R.id.live_play_portrait_rocker_show_cb);

        // The checkbox may be missing from the layout, hence the null check; it is enabled only
        // for devices that can shake or have a bulb, and it starts out from the current panel
        // flag.
        if (rockerShowCB != null) {
            rockerShowCB.setOnCheckedChangeListener(this);
            rockerShowCB.setChecked(isShowPortraitHidableView);
            rockerShowCB.setEnabled(viewDeviceJson.isCanShake() || viewDeviceJson.isCanBulb());//摇头机 或 全景设备
        }


        // Landscape rocker and the portrait rocker2 both send direction changes to
        // onDirectionChanged, which forwards them as PTZ speeds.
        rockerView = (CircleSteeringView) findViewById(R.id.real_play_normal_full_screen_circle_steer);
        if (rockerView != null) {
            rockerView.setDirectionCallback(this);
        }

        AlarmAreaView alarmAreaView = (AlarmAreaView) findViewById(R.id.live_play_portrait_hidable_alarm_area_view);
        if (alarmAreaView != null) {
            alarmAreaView.setArea(30, 18, 75, 69);
        }
        CircleSteeringView rockerView2 = (CircleSteeringView) findViewById(R.id.real_play_normal_circle_steer);
        if (rockerView2 != null) {
            rockerView2.setDirectionCallback(this);
        }


        // Hides the landscape rocker at start for devices that cannot shake;
        // changeUIViaOrientation later applies the same isCanShake() rule on every rotation.
        if (!viewDeviceJson.isCanShake()) {
            Llog.waring("非主用户  或  设备类型不是摇头机");
            rockerView.setVisibility(View.GONE);
        } else {
            Llog.debug("设备类型 是 摇头机");
        }

        // The back arrow in the full-screen overlay asks for portrait orientation in onClick.
        quitFullScreenBtn.setOnClickListener(this);


        // These labels are filled asynchronously: traffic and clocks by periodHandler, viewer
        // counts by networkMsgNotify.
        statisticsLayout = findViewById(R.id.live_play_statistics_l_layout);


        flowTV = (TextView) findViewById(R.id.live_play_flow_tv);
        watchNumTV = (TextView) findViewById(R.id.live_play_watching_num_tv);

        currentTimeTV = (TextView) findViewById(R.id.live_play_current_time_tv);
        currentTimeFullTV = (TextView) findViewById(R.id.real_play_normal_full_screen_current_time_tv);


        bulbSwitchStateTV = (TextView) findViewById(R.id.live_play_bulb_switch_state_tv);

        // The bulb switch routes to onCheckedChanged, which updates the ON/OFF label and sends the
        // new state to the device.
        bulbSwitch = (CheckBoxPro) findViewById(R.id.live_play_bulb_switch_btn);
        bulbSwitch.setOnCheckedChangeListener(this);


        // Night-vision sensitivity control; only changes made by the user are sent to the device,
        // so states applied from a device reply are not sent back.
        tristateLinear = (TristateLinear) findViewById(R.id.live_play_bulb_auto_sens_switch);
        tristateLinear.setTristateChangeListener(new TristateChangeListener() {
            @Override
            public void onTristateChanged(int stateCode, boolean isFromUser) {
                if (isFromUser) {
                    CameraManager.setNightVisionAutoSensibility(viewDeviceJson, stateCode, p2pMsgHandler);
                }

            }
        });

        // The mode selector enables or disables the sensitivity control on every change, and sends
        // the mode only when the change came from the user.
        nightVisionTristateSwitch = (TristateSwitch) findViewById(R.id.live_play_bulb_night_vision_switch);
        nightVisionTristateSwitch.setTristateChangeListener(new TristateChangeListener() {
            @Override
            public void onTristateChanged(int stateCode, boolean isFromUser) {
                //自动等级 根据夜视模式  是否联动
                if (stateCode == 2) {//自动
                    // Mode 2 is the automatic mode, the only one where the sensitivity level
                    // applies; for example mode 0 or 1 disables tristateLinear.
                    tristateLinear.setEnabled(true);
                } else {
                    tristateLinear.setEnabled(false);
                }

                if (isFromUser) {
                    CameraManager.setNightVisionMode(viewDeviceJson, stateCode, p2pMsgHandler);
                }
            }
        });

        testP2PCryLive();

    }


    /**
     * Records the choice so that a later rotation back to portrait restores it, then shows each
     * panel only when it is enabled and the device supports it.
     */
    private void controlHidableRLayout(boolean isShow) {
        isShowPortraitHidableView = isShow;

        if (isShow) {
            portraitHidableRLayout.setVisibility(viewDeviceJson.isCanShake() ? View.VISIBLE : View.GONE);
            fishBulbHidableRLayout.setVisibility(viewDeviceJson.isCanBulb() ? View.VISIBLE : View.GONE);
        } else {
            portraitHidableRLayout.setVisibility(View.GONE);
            fishBulbHidableRLayout.setVisibility(View.GONE);
        }
    }


    //全景码流切换
    @Override
    public void onSharkStatus(SharkHeader.SharkStatusType sharkStatusType) {
        // Receives panorama state changes: it refreshes the toolbar and stores the install
        // position for this device, which testP2PCryLive reads back the next time the view opens.
        smartToolbar.refreshSharkUI(sharkStatusType);

        switch (sharkStatusType) {
            case StatusIInstallOnTop:
                // Writes through the deviceLiveStatus field rather than the lookup in
                // testP2PCryLive, setting the device id on each save.
                deviceLiveStatus.setDeviceId(viewDeviceJson.getDevice_id());
                deviceLiveStatus.setOnWall(false);
                DDbUtils.saveDeviceLiveStatus(deviceLiveStatus);
                break;
            case StatusInstallOnWall:
                deviceLiveStatus.setDeviceId(viewDeviceJson.getDevice_id());
                deviceLiveStatus.setOnWall(true);
                DDbUtils.saveDeviceLiveStatus(deviceLiveStatus);
                break;
        }
    }


    /**
     * Builds the video surface and starts playback: it registers the camera id, creates one
     * drawer, routes the stream to it, inserts its view, sets up device-specific input, starts
     * channel 0 and subscribes to viewer counts.
     */
    private void testP2PCryLive() {
        // The root layout is bound here because rotation code uses it; it must be set before the
        // first onConfigurationChanged.
        rootContainer = (ViewGroup) findViewById(R.id.live_play_root_l_layout);
        rootContainer.setLayoutTransition(new LayoutTransition());
        //直播
        ImageDrawerManager.Instant().addCameraID(viewDeviceJson.getDevice_id());

        // Must come after addCameraID, because startAllLiveViaChannel starts a stream only when
        // getCameraID() returns a value.
        ImageDrawerManager.Instant().createDrawer(this, isFishDevice);
        // Only index 0 is used: a single channel creates one drawer view.
        ImageDrawerManager.IImageDrawer imageDrawer = ImageDrawerManager.Instant().IImageDrawers[0]; //单通道就创建了一个View
        CameraManager.setStreamObserver(ImageDrawerManager.Instant());

        //直播界面View
        containerRLayout = (RelativeLayout) findViewById(R.id.live_play_container_r_layout);
        containerRLayout.setLayoutTransition(new LayoutTransition());
        // Index 0 puts the video view first in the container, so the loading, failure and overlay
        // views added in the layout draw above it.
        containerRLayout.addView(imageDrawer.GetView(), 0);

        //直播界面 不同类型设备的 截取效果
        if (isFishDevice) {
            // Panoramic view: the border overlay is set to a 2 by 2 grid, and the lens parameters
            // are read from the database for this device.
            borderLinesView = (BorderLinesView) findViewById(R.id.test_border_lines_view);
            borderLinesView.setCount(2, 2);

            DistortionBean distortionBean = DDbUtils.findDistortion(viewDeviceJson);
            // 初始化全景   begin
            //初始化全景直播界面  根据配置内容  设置直播界面


            DeviceLiveStatus deviceLiveStatus = DDbUtils.findDeviceLiveStatus(viewDeviceJson.getDevice_id());

            // Uses the stored distortion parameters when present and otherwise the fixed parameter
            // string; wall mounting defaults to false when nothing is stored. The drawer view must
            // be a GLSurfaceView for panoramic devices, or this cast fails.
            sharkLibrary = SharkLibrary.initForVideoViaGLView(this, distortionBean != null ? distortionBean.getParam_content()
                            : "1280.0f,960.0f,778.0f,566.667f,482.333f,-4.046936984616534f,0.000019850264933f,-0.000000051134350f,0.000000000095768f",
                    (GLSurfaceView) imageDrawer.GetView(), deviceLiveStatus != null ? deviceLiveStatus.isOnWall() : false);

            // Decoded frames go to the panorama library's screen wrapper, so video is drawn
            // through the fisheye renderer.
            ImageDrawerManager.Instant().setOnFrameListener(sharkLibrary.getScreenWrapper());
            // The library's onResume is called once here during setup.
            sharkLibrary.onResume(this);
            Llog.info("数据库查询distortion参数：%1$s", distortionBean);
        } else {
            //点击窗体全屏模式时闪烁的小条
            imageDrawer.setSingleTapListener(new OnSingleTapListener() {
                @Override
                public void onSingleTap(View view) {
                    hideOrShowFullScreenBorder();
                }
            });
            imageDrawer.setDragEdgeListener(new OnDragEdgeListener() {
                @Override
                public void onDragEdge(int xSpeed, int ySpeed, long shakeTime) {
                    onDragEdgeShake(shakeTime, xSpeed, ySpeed);
                }
            });
        }
        // Channel 0 is the first stream; before this point currentChannel is -1, which makes
        // changeDefinition ignore picks.
        currentChannel = 0;
        Llog.debug("初始化通道， currentChannel:" + currentChannel);
        // Playback starts muted: isPlayAudio is still false, and the voice toggle can enable audio
        // only after the stream is ready.
        startAllLiveViaChannel(currentChannel);


        //播放默认静音
        CameraManager.setAudioPlay(viewDeviceJson, isPlayAudio);

        // Viewer-count messages are delivered to networkMsgNotify until onDestroy unsubscribes it.
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_USER_COUNT, networkMsgNotify);
    }

    /**
     * Pending stop-the-motion task from the last edge drag; a new drag cancels it so that only the
     * latest one fires.
     */
    private Timer timer;

    /**
     * Turns an edge drag into a timed pan: it sends the drag speeds now and schedules a zero-speed
     * command after the clamped duration. Devices that cannot shake ignore the drag.
     */
    private void onDragEdgeShake(long shakeTime, int xSpeed, int ySpeed) {
        if (viewDeviceJson.isCanShake()) {
            // Cancelling the earlier timer keeps an old stop from halting the motion that this
            // drag just started.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            CameraManager.sendPTZ2DeviceUUProtocol(viewDeviceJson, xSpeed, ySpeed);
            Llog.waring("shakeTime = " + shakeTime);
            //规定在1-2秒内
            if (shakeTime > 2000) {
                // Duration is clamped to 1000..2000 ms: 500 becomes 1000, 3500 becomes 2000, and
                // 1500 stays as it is.
                shakeTime = 2000;
            } else if (shakeTime < 1000) {
                shakeTime = 1000;
            }

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Llog.waring("结束自动摇头");
                    // Runs on the Timer thread after the delay; zero speeds in both axes end the
                    // pan started by this drag.
                    CameraManager.sendPTZ2DeviceUUProtocol(viewDeviceJson, 0, 0);
                }
            }, shakeTime);
        }
    }

    /**
     * Channel of the running stream; -1 means none has started yet, and changeDefinition checks
     * for it.
     */
    private int currentChannel = -1;
    /**
     * Reused holder for the install position that onSharkStatus saves to the database.
     */
    DeviceLiveStatus deviceLiveStatus = new DeviceLiveStatus();

    /**
     * Receives network messages subscribed in testP2PCryLive; only viewer-count messages are
     * handled.
     */
    private INetworkMsgNotify networkMsgNotify = new INetworkMsgNotify() {
        @Override
        public void OnSendMsg(int msg, int nSendCount) {
        }

        @Override
        public void OnRecvMsg(Message msg) {


            switch (msg.what) {
                // 观看人数
                case NetworkMsg.MSG_USER_COUNT: {
                    MsgUserCountResult msgReqUserCount = (MsgUserCountResult) msg.obj;
                    // Counts for other devices reach this listener too, so only those whose id
                    // matches this device's P2P id are shown.
                    if (viewDeviceJson.getDeviceP2PCryID().equals(msgReqUserCount.strID)) {
                        // Formats the current and maximum viewer counts with the same string
                        // resource for both labels.
                        String userCountStr = String.format(getString(R.string.live_play_watch_people), msgReqUserCount.nUserCount, msgReqUserCount.nMaxUserCount);
                        watchNumTV.setText(userCountStr);
                        fullWatchNumTV.setText(userCountStr);
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives the stream-ready message from startLiveStream; STREAM_READY switches the UI from
     * loading to playing.
     */
    private Handler streamReadyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 码流就绪
            if (msg.what == P2PCryConst.STREAM_READY) {
                loadVideoSuccess();
            }
        }
    };

    /**
     * 启动某一通道上的所有直播
     */
    private void startAllLiveViaChannel(int channel) {
        // Shows the loading state before requesting the stream, so each definition change also
        // shows the loading spinner until the new stream is ready.
        loadingVideo();
        Llog.debug("切换清晰度, channel:" + channel);
        String strCameraID = ImageDrawerManager.Instant().getCameraID();
        // A stream is requested only when a camera id is registered, which testP2PCryLive does
        // before its first call here.
        if (strCameraID != null) {
            CameraManager.startLiveStream(viewDeviceJson, channel, 1, 0, streamReadyHandler);
        }
    }

    /**
     * Stops the stream on the given channel under the same camera-id check; onDestroy and
     * changeDefinition use it.
     */
    private void stopAllLiveViaChannel(int channel) {
        Llog.debug("停止通道直播， channel:" + channel);

        String strCameraID = ImageDrawerManager.Instant().getCameraID();
        if (strCameraID != null) {
            CameraManager.stopLiveStream(viewDeviceJson, channel, 0);
        }
    }


    /**
     * Push-to-talk: pressing mutes playback and starts speaking on the current channel; release or
     * cancel stops speaking and puts audio back to the user's setting.
     */
    private void dealRealTalk(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
            Llog.info("对讲按钮 按下");
            // Playback is muted while speaking, and restored afterwards from isPlayAudio rather
            // than always turned back on.
            CameraManager.setAudioPlay(viewDeviceJson, false);


            CameraManager.StartSpeak(viewDeviceJson, currentChannel, 0,0);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {// 松开
            Llog.info("对讲按钮 松开");
            CameraManager.StopSpeak(viewDeviceJson, currentChannel, 0);

            CameraManager.setAudioPlay(viewDeviceJson, isPlayAudio);
        }
    }

    /**
     * Starts or stops recording only once the stream is ready; otherwise it shows a tip and turns
     * both record toggles back off.
     */
    private void dealRecordVideo(boolean isRecord) {
        if (isStreamReady) {
            // Both toggles are set, so whichever one the user touched, the portrait and
            // full-screen controls agree.
            recordCB.setCheckNoEvent(isRecord); // 设置是否录像
            recordFullCB.setCheckNoEvent(isRecord);

            if (isRecord) {
                CameraManager.startRecord(viewDeviceJson);
            } else {
                Llog.debug("停止录像按钮");
                CameraManager.stopRecord(viewDeviceJson);
            }


        } else {
            TipToast.show(this, getString(R.string.live_and_replay_sdcard_tip_video_un_open));
            recordCB.setCheckNoEvent(false); // 设置是否录像
            recordFullCB.setCheckNoEvent(false);
        }
    }

    /**
     * 执行 截图的逻辑
     */
    private void dealSnapshot() {
        // Plays the shutter sound, then asks the device layer for a snapshot; the reply handler
        // receives the picture path.
        Llog.debug("截图按钮");
        AudioPlayUtil.getInstance().playAudio(this, R.raw.screen_shot_audio);
        CameraManager.snapshot(viewDeviceJson, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Llog.debug("截图返回");
                String picPath = (String) msg.obj;
                // A null path means no picture, and nothing is shown; otherwise a preview pops up
                // over the video container, shifted up by 40 + 40 + 13 dp, converted to pixels.
                if (picPath != null) {
                    ScreenShotThenPopUtil.getInstance()
                            .show(
                                    LivePlay2Activity.this,
                                    picPath,
                                    1,
                                    containerRLayout, 0, -DensityUtil.dip2px(LivePlay2Activity.this, 40 + 40 + 13));
                }
            }
        });
    }


    /**
     * Switches the stream to the channel given by the chosen definition. For example, with channel
     * 0 running and an HD pick of type 1, channel 0 stops, channel 1 starts, and the full-screen
     * label gets the HD background.
     */
    private void changeDefinition(Definition definition) {
        int newChannel = definition.getType();

        // Nothing happens before the first stream starts (-1) or when the same channel is picked
        // again, which avoids restarting a running stream.
        if (currentChannel != -1 && newChannel != currentChannel) {
            stopAllLiveViaChannel(currentChannel);

            Llog.debug("切换通道，curChannel:" + currentChannel + ";  newChannel:" + newChannel);
            currentChannel = newChannel;
            startAllLiveViaChannel(currentChannel);

            // Only types 0, 1 and 2 have a background; any other type leaves the previous label
            // image in place.
            switch (newChannel) {
                case 0:
                    definitionFullBtn.setBackgroundResource(R.drawable.bg_btn_stream_definition_dark_sd);
                    break;
                case 1:
                    definitionFullBtn.setBackgroundResource(R.drawable.bg_btn_stream_definition_dark_hd);
                    break;
                case 2:
                    definitionFullBtn.setBackgroundResource(R.drawable.bg_btn_stream_definition_dark_1080p);
                    break;
            }
        }
    }


    /**
     * Callback from both rockers; the x and y speed parts go straight to the device as a PTZ
     * command.
     */
    @Override
    public void onDirectionChanged(CircleSteeringView.DirectionEnum directionEnum, double angle, int xSpeed, int ySpeed) {
        Llog.debug("接收到的方向和角度回调, angle = " + angle + " ;分量： x= " + xSpeed + " ; y= " + ySpeed + " ,方向：" + directionEnum.getStrValue() + " ;指令= " + directionEnum.getIntValue());
        CameraManager.sendPTZ2DeviceUUProtocol(viewDeviceJson, xSpeed, ySpeed);
    }

    /**
     * Set on first focus, so the mobile-data warning below appears only once per activity instance
     * and not on every refocus.
     */
    private Boolean isFocused = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isFocused) {
            isFocused = true;

            // On a phone data connection the user is warned; confirming keeps watching, and
            // cancelling closes the activity.
            if (PhoneNetUtil.isUsingPhoneNet(this)) {
                new DialogUUCommon(this).showWarning(getString(R.string.live_play_tip_using_phone_net), getString(R.string.confirm_sure_2_char), new DialogUUCommon.OnDialogPickListener() {
                    @Override
                    public void onConfirm(View view) {
                        Llog.debug("继续观看");
                    }

                    @Override
                    public void onCancel(View view) {
                        Llog.debug("不使用流量观看");
                        finish();
                    }
                });
            }
        }
    }


    /**
     * Loading state: it disables the save button, hides the failure views and shows the spinning
     * progress until loadVideoSuccess or loadVideoFailed runs.
     */
    private void loadingVideo() {
        getSaveButton().setEnabled(false);

        loadFailedRetryBtn.setVisibility(View.GONE);
        loadFailedTipTV.setVisibility(View.GONE);

        loadingProgress.setVisibility(View.VISIBLE);
        loadingTipTextView.setVisibility(View.VISIBLE);

        loadingProgress.startAnimate();
    }


    /**
     * Marks the stream ready, which unlocks the recording and audio toggles; it also hides the
     * preview, the spinner and the failure views.
     */
    private void loadVideoSuccess() {
        isStreamReady = true;
        loadFailedRetryBtn.setVisibility(View.GONE);
        loadFailedTipTV.setVisibility(View.GONE);


        // 隐藏预览界面
        loadingPreviewIV.setVisibility(View.GONE);

        loadingProgress.setVisibility(View.GONE);
        loadingTipTextView.setVisibility(View.GONE);


        loadingProgress.stopAnimate();

        // Starts the traffic timer; startFlow returns early if one is already running, so repeated
        // ready messages do not add timers.
        startFlow();
        getSaveButton().setEnabled(true);
    }


    /**
     * Failure state: it clears isStreamReady, so recording and audio are blocked, and shows the
     * retry button and tip.
     */
    private void loadVideoFailed() {
        isStreamReady = false;

        loadFailedRetryBtn.setVisibility(View.VISIBLE);
        loadFailedTipTV.setVisibility(View.VISIBLE);

        loadingProgress.setVisibility(View.GONE);
        loadingTipTextView.setVisibility(View.GONE);


        loadingProgress.stopAnimate();
    }

    /**
     * Click dispatch by view id for the toolbar buttons, the retry, replay and snapshot buttons,
     * the full-screen back arrow and the definition label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_play_portrait_hidable_rotate_btn: {
                // Sends the inverted rotate flag to the device, then flips the local copy and
                // caches it, so the cached setting matches the command just sent.
                CameraManager.setDeviceOrientation(viewDeviceJson, !viewDeviceJson.isRotate(), null);
                viewDeviceJson.setRotate(!viewDeviceJson.isRotate());
                AppCache.getInstance().saveDeviceSetting(viewDeviceJson);
                break;
            }
            // Share, settings and replay open another screen and then close this one, and
            // onDestroy then stops the stream.
            case R.id.live_play_portrait_hidable_share_btn:
                CameraShareActivity.jump(this, viewDeviceJson);
                finish();
                break;
            case R.id.live_play_portrait_hidable_setting_btn:
                CameraSettingActivity.jump(this, viewDeviceJson);
                finish();
                break;
            //视频加载失败
            case R.id.live_play_load_failed_reconnect_btn:
                // The retry button only shows the loading views again; it does not request a
                // stream here.
                loadingVideo();
                break;
            //回放
            case R.id.live_play_replay_btn: {
                // Only the master user may open the SD-card replay; others get a no-permission
                // dialog.
                if (viewDeviceJson.isMasterUser()) {//主用户
                    ReplaySDCardCryActivity.jump(this, viewDeviceJson);
                    finish();
                } else {
                    new DialogUUCommon(this).showFailConfirm(getString(R.string.replay_sdcard_tip_no_permission_see_replay));
                }
                break;
            }
            //截图
            case R.id.live_play_screen_shot_btn:
            case R.id.real_play_normal_full_screen_shot_btn:
                dealSnapshot();
                break;
            //退出 全屏
            case R.id.real_play_normal_full_screen_title_back_btn:
                Llog.debug("退出全屏");
                // Asking for portrait leads to onConfigurationChanged, which restores the portrait
                // layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            //清晰度
            case R.id.real_play_fullsc_stream_mode_tv:
                // Moves the toolbar to its next definition; the stream itself changes only through
                // changeDefinition.
                smartToolbar.changeNextDefinition();
                break;
            default:
                break;
        }
    }

    /**
     * Toggle dispatch by view id: both record boxes, both voice boxes, the side-panel switch and
     * the bulb switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            //录像 开关
            case R.id.live_play_record_video_cb:
            case R.id.real_play_normal_full_screen_record_cb:
                dealRecordVideo(isChecked);
                break;
            //声音 开关
            case R.id.live_play_voice_check_box:
            case R.id.real_play_voice_full_screen_check_box:
                // Audio can change only while streaming; the chosen state is kept in isPlayAudio,
                // so talk-back can restore it when the button is released.
                if (isStreamReady) {
                    isPlayAudio = isChecked;

                    voiceCB.setCheckNoEvent(isPlayAudio);
                    voiceFullCB.setCheckNoEvent(isPlayAudio);
                    CameraManager.setAudioPlay(viewDeviceJson, isPlayAudio);
                } else {
                    TipToast.show(this, getString(R.string.live_and_replay_sdcard_tip_video_un_open));

                    // When the stream is not ready, both voice boxes go back to off with
                    // setChecked.
                    voiceCB.setChecked(false); // 设置是否打开声音
                    voiceFullCB.setChecked(false);
                }
                break;

            //摇头机开关
            case R.id.live_play_portrait_rocker_show_cb:
                // Shows or hides the portrait side panels and remembers the choice for the next
                // rotation.
                controlHidableRLayout(isChecked);
                break;

            //全景设备   灯泡操作
            case R.id.live_play_bulb_switch_btn:
                Llog.info("全景灯泡的开关：%1$s", isChecked);
                bulbSwitchStateTV.setText(isChecked ? "ON" : "OFF");

                // Sends the bulb state with no reply handler, so only the label set above shows
                // the change.
                CameraManager.setBulbStatus(viewDeviceJson, isChecked, null);
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the talk buttons still get their normal
     * press handling, while dealRealTalk reacts to down, up and cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.live_play_talk_btn:
            case R.id.real_play_normal_full_screen_talk_btn:
                dealRealTalk(event);
                break;
        }
        return false;
    }

    /**
     * Each resume asks the device for its status; the reply reaches p2pMsgHandler and fills in the
     * bulb and night-vision controls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CameraManager.getIPCStatus(viewDeviceJson, p2pMsgHandler);
    }

    /**
     * Shared reply handler for device commands: it ends the busy indicator, then hands the
     * response model to dealP2PMsg.
     */
    private Handler p2pMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            DeviceRspModel p2pMsgRsp = (DeviceRspModel) msg.obj;

            busyFinish();   //结束 显示loading超时处理

            dealP2PMsg(p2pMsgRsp);
        }
    };

    /**
     * 处理  p2p透明回传的回调
     */
    private void dealP2PMsg(DeviceRspModel p2pMsgRsp) {
        //如果是拉取数据的返回
        if (p2pMsgRsp == null) {
            // A null message object is only logged; no control is changed.
            Llog.waring("msg的obj为null，应该是失败了。");
        } else {
            int cmdCode = p2pMsgRsp.getCmdCode();
            boolean isSuccess = p2pMsgRsp.isSuccess();
            Llog.info("P2PCry透明通道返回信息, cmdCode: " + cmdCode + "; isSuccess:" + isSuccess);
            // Only the status reply and the bulb off-delay reply are handled; other command codes
            // are ignored.
            switch (cmdCode) {
                // 获取设备状态
                case DeviceCmdConst.GET_IPC_STATUS: {
                    // On a successful status read, the bulb switch and label are set from
                    // bulbState, where 1 means on and any other value means off.
                    if (isSuccess) { //全景灯泡也会接收这条指令 回传信息

                        DeviceStatusBean settingStatusModel = (DeviceStatusBean) p2pMsgRsp.getObj();
                        Llog.info("获取设备状态参数， 返回 settingStatusModel：" + settingStatusModel.toString());

                        //灯泡状态的设置
                        int bulbState = settingStatusModel.getBulbState();
                        bulbSwitch.setCheckNoEvent(bulbState == 1 ? true : false);
                        bulbSwitchStateTV.setText(bulbState == 1 ? "ON" : "OFF");

                        //夜视状态的
                        int nightVisionMode = settingStatusModel.getNightVisionMode();
                        // Sets the mode selector from the device value; the sensitivity control
                        // below is set from its own value.
                        nightVisionTristateSwitch.initTristate(nightVisionMode);

                        //自动等级
                        int nightVisionSensibility = settingStatusModel.getNightAutoSensibility();
                        tristateLinear.initTristate(nightVisionSensibility);

                    }
                    break;
                }

                // 设置延时关闭
                case DeviceCmdConst.SET_BULB_OFF_DELAY: {
                    // The off-delay result is only logged.
                    if (isSuccess) {
                        Llog.info("设置延时关闭操作  成功");
                    } else {
                        Llog.info("设置延时关闭操作  失败");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Teardown: stops the traffic timer, drops the viewer-count subscription, stops the current
     * channel's stream and removes all drawers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Llog.waring("直播界面 onDestroy");
        releaseRes();

        NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_USER_COUNT, networkMsgNotify);
        // Stops whichever channel is current, so a definition change made during the session is
        // also covered.
        stopAllLiveViaChannel(currentChannel);
        ImageDrawerManager.Instant().deleteAllDrawer();
    }

    /**
     * Frees the resources owned by this screen; at present that means the traffic timer.
     */
    private void releaseRes() {
        stopFlow();
    }


}
