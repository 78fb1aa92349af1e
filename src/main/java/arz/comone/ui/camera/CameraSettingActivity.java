/*
 * Shows and edits the settings of one camera. The device passed to jump is read in initRes, its
 * switches are loaded from a status query sent through CameraManager, and each user change goes
 * back as a CameraManager command whose reply arrives on p2pMsgHandler. Most commands open a
 * progress dialog that p2pMsgHandler closes when the reply comes. Loaded values are applied with
 * setCheckedNoEvent, so they do not fire onCheckedChanged and send commands back. Controls are
 * enabled only for an online device whose user is its master. Firmware upgrade, rename and delete
 * use the REST service, and upgrade progress is polled by a Timer.
 */
package arz.comone.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.ClientVersionJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.MyConstant;
import arz.comone.dao.DDbUtils;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.AtyAlarmTimePic;
import arz.comone.ui.config.ConfigPickDeviceTypeAty;
import arz.comone.ui.config.DeviceRenameAty;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.login.LoginAty;
import arz.comone.utils.Llog;
import arz.comone.utils.StrUtil;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.AlarmAreaView;
import arz.comone.widget.DoubleTimePicker;

import cn.fuego.uush.R;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设备设置界面
 */
public class CameraSettingActivity extends BaseActivtiy implements CompoundButton.OnCheckedChangeListener {
    private static final int MAX_MIC_VOL = 100;
    private TextView setCamNameTV;
    private RelativeLayout setGetCamInfoBtn;
    private RelativeLayout setChangeCamWifiBtn;
    private RelativeLayout setUpgradeCamBtn;
    private LinearLayout setCamOrientationBtn;
    private SwitchButton gifBrinnoSB;
    private TextView setCamOrientationTV;
    private ImageView setCamOrientationIV;

    private SwitchButton micStatusSB;
    private SwitchButton recordVideoSB;
    private SwitchButton recordAudioSB;
    private SwitchButton motionDetectSB;
    private SwitchButton alarmSoundSB;
    private SwitchButton alarmLightingSB;
    private SwitchButton faceDetectSB;
    private SwitchButton cloudRecordSB;

    private RelativeLayout audioRecordRLayout;
    private LinearLayout setDetectionAreaRLBtn;
    private RelativeLayout setDetectionTimeRLBtn;
    private View alarmSoundLayout;
    private View alarmLightingLayout;
    private RelativeLayout setGifBrinnoTimeRLBtn;

    private AlarmAreaView alarmAreaView;
    private TextView tipAlarmTimeZoneTitle;
    private TextView tipAlarmTimeZoneTV;
    private TextView tipBrinnoTimeZoneTitle;
    private TextView tipBrinnoTimeZoneTV;
    private LinearLayout camSettingAtyLayout;

    private TextView setCamCurrentVersionStatusTV;
    private TextView setCamNewVersionStatusTV;

    /**
     * The device being configured, taken from the intent. P2P commands, REST requests and AppCache
     * entries all use this one object, and it is changed in place for rotation, name and request
     * fields.
     */
    private ViewDeviceJson viewDeviceJson;
    /**
     * Computed once in initRes and not updated afterwards; onResume and onWindowFocusChanged both
     * read these three values.
     */
    private boolean isOnline = false;
    private boolean isMaster = false;
    private boolean isFishDevice = false;

    /**
     * Set only after a successful rename. When true, both the back key and the back action set
     * result 101 before leaving.
     */
    public boolean isEdited = false;
    /**
     * Guards onWindowFocusChanged so that its enable and offline-dialog logic runs only the first
     * time the window gains focus.
     */
    private Boolean inited = false;
    private SeekBar setSpeakerVolSeekBar;

    /**
     * Taken from the latest status reply. It is passed to AtyAlarmTimePic when motion detection is
     * switched on, and when false it keeps the area row hidden.
     */
    private boolean isSupportMotionArea = false;
    /**
     * Non-null while polling is scheduled. Each start replaces it with a new Timer, and each stop
     * cancels it and sets it to null.
     */
    private Timer checkUpgradeTimer;
    /**
     * The only what value that checkUpgradeStatusHandler acts on; the Timer task posts it on every
     * tick.
     */
    private static final int WHAT_CHECK_UPGRADE_STATUS = 0x555;
    /**
     * Built with viewDeviceJson as payload when a start finds no timer, and reused by every poll
     * until a stop clears the timer.
     */
    private UURequest checkRequest;

    /***
     * 升级状态
     * 10000 : 升级完成
     * 10001 : 刷机中
     * 10002 : 下载固件
     */
    private static final int DEVICE_UPGRADE_STATUS_COMPLETE = 10000;
    private static final int DEVICE_UPGRADE_STATUS_FLASHING = 10001;
    private static final int DEVICE_UPGRADE_STATUS_DOWN_LOADING_FIRE_WARE = 10002;
    /**
     * False until the version check finds the device current or a poll reports completion. While
     * false, the upgrade button opens the confirm dialog instead of showing a message.
     */
    private boolean isLatestVersion;
    private static final String DATA_NAME = "camera_name";
    /**
     * Decides what follows an accepted timed-shooting range. When false (the switch was turned
     * on), a successful range reply is followed by an enable command. When true (only the time row
     * was tapped), only the range is sent.
     */
    private boolean isBrinning = false;

    /**
     * Starts this screen with request code 100 and the device under the extra SELECT_ITEM. The
     * context must be an Activity, since it is cast to one for startActivityForResult.
     */
    public static void jump(Context context, ViewDeviceJson viewDeviceJson) {
        Intent intent = new Intent();
        intent.setClass(context, CameraSettingActivity.class);
        intent.putExtra("SELECT_ITEM", viewDeviceJson);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Sets the layout and title, reads the device from the intent and registers the clickable row
     * ids. onCreate reads viewDeviceJson and isFishDevice in its own body, so both must be set by
     * then. onClick has a case for every id listed here except the camera-info row.
     */
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.device_setting_aty);
        activityRes.setName(getString(R.string.device_setting_aty_title));

        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("SELECT_ITEM");
        Llog.debug("设置界面接收， device:" + viewDeviceJson);

        // Online state comes from CameraManager; ownership and fish type come from the device
        // object itself.
        isOnline = CameraManager.isOnLine(viewDeviceJson);
        isMaster = viewDeviceJson.isMasterUser();
        isFishDevice = viewDeviceJson.isFishDevice();

        // 设备改名
        activityRes.getButtonIDList().add(R.id.device_setting_rename_r_layout_btn);
        activityRes.getButtonIDList().add(R.id.device_setting_orientation_l_layout_btn);
        // 升级设备
        activityRes.getButtonIDList().add(R.id.setting_upgrade_camera_btn);
        // 获取设备信息
        activityRes.getButtonIDList().add(R.id.setting_get_camera_info_btn);
        // 换连热点
        activityRes.getButtonIDList().add(R.id.setting_change_wifi_btn);
        // 删除设备
        activityRes.getButtonIDList().add(R.id.setting_delete_camera_btn);

        // 设置移动侦测区域
        activityRes.getButtonIDList().add(R.id.setting_motion_detection_area_btn);
        activityRes.getButtonIDList().add(R.id.device_setting_motion_detect_time_r_layout_btn);
        activityRes.getButtonIDList().add(R.id.setting_brinno_time_r_layout_btn);
    }

    /**
     * Binds views and fills in the name, MAC address and installed firmware text. It registers
     * this activity as the one listener for all nine switches, draws the orientation icon and
     * starts the remote firmware check. Device status is loaded later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCamNameTV = (TextView) findViewById(R.id.device_setting_name_tv);
        setCamOrientationBtn = (LinearLayout) findViewById(R.id.device_setting_orientation_l_layout_btn);
        setCamOrientationTV = (TextView) findViewById(R.id.device_setting_orientation_tv);
        setCamOrientationIV = (ImageView) findViewById(R.id.device_setting_orientation_icon_iv);
        setUpgradeCamBtn = (RelativeLayout) findViewById(R.id.setting_upgrade_camera_btn);
        setGetCamInfoBtn = (RelativeLayout) findViewById(R.id.setting_get_camera_info_btn);
        setChangeCamWifiBtn = (RelativeLayout) findViewById(R.id.setting_change_wifi_btn);
        micStatusSB = (SwitchButton) findViewById(R.id.device_setting_mic_status_switch);
        recordVideoSB = (SwitchButton) findViewById(R.id.device_setting_record_video_switch);
        recordAudioSB = (SwitchButton) findViewById(R.id.device_setting_record_audio_switch);

        gifBrinnoSB = (SwitchButton) findViewById(R.id.camera_setting_gif_brinno_check_box);
        motionDetectSB = (SwitchButton) findViewById(R.id.device_setting_motion_detect_switch);
        alarmSoundSB = (SwitchButton) findViewById(R.id.device_setting_alarm_sound_switch);
        alarmLightingSB = (SwitchButton) findViewById(R.id.device_setting_alarm_lighting_switch);
        faceDetectSB = (SwitchButton) findViewById(R.id.setting_aty_face_detect_switch);
        cloudRecordSB = (SwitchButton) findViewById(R.id.camera_setting_cloud_status_switch);

        View orientationRLayout = findViewById(R.id.device_setting_orientation_r_layout);
        // Fish devices hide the orientation row; all other devices show it.
        orientationRLayout.setVisibility(isFishDevice ? View.GONE : View.VISIBLE);
        audioRecordRLayout = (RelativeLayout) findViewById(R.id.device_setting_record_audio_r_layout);
        setDetectionAreaRLBtn = (LinearLayout) findViewById(R.id.setting_motion_detection_area_btn);
        setDetectionTimeRLBtn = (RelativeLayout) findViewById(R.id.device_setting_motion_detect_time_r_layout_btn);
        alarmSoundLayout = findViewById(R.id.device_setting_alarm_sound_r_layout_btn);
        alarmLightingLayout = findViewById(R.id.device_setting_alarm_lighting_r_layout_btn);
        setGifBrinnoTimeRLBtn = (RelativeLayout) findViewById(R.id.setting_brinno_time_r_layout_btn);

        alarmAreaView = (AlarmAreaView) findViewById(R.id.setting_motion_detection_area_view);
        tipAlarmTimeZoneTitle = (TextView) findViewById(R.id.tip_alarming_time_zone_title);
        tipAlarmTimeZoneTV = (TextView) findViewById(R.id.tip_alarm_time_zone_tv);
        tipBrinnoTimeZoneTitle = (TextView) findViewById(R.id.tip_brinno_time_zone_title);
        tipBrinnoTimeZoneTV = (TextView) findViewById(R.id.tip_brinno_time_zone_tv);

        camSettingAtyLayout = (LinearLayout) findViewById(R.id.aty_camera_setting_layout);
        setSpeakerVolSeekBar = (SeekBar) findViewById(R.id.camera_setting_mic_vol_seek);

        setCamNewVersionStatusTV = (TextView) findViewById(R.id.camera_setting_new_version_status_tv);
        setCamCurrentVersionStatusTV = (TextView) findViewById(R.id.camera_setting_current_version_tv);
        setCamCurrentVersionStatusTV.setText(getString(R.string.device_setting_version_current_txt) + StrUtil.noNullStr(viewDeviceJson.getDevice_version
                ()));

        TextView macAddrTV = (TextView) findViewById(R.id.setting_device_mac_address_tv);
        macAddrTV.setText(viewDeviceJson.getDeviceMacAddress());

        // Listeners are attached before any status arrives. refreshUIByIPCStatus uses
        // setCheckedNoEvent, so loading device values does not run onCheckedChanged or echo
        // commands back to the device.
        micStatusSB.setOnCheckedChangeListener(this);
        recordVideoSB.setOnCheckedChangeListener(this);
        recordAudioSB.setOnCheckedChangeListener(this);
        motionDetectSB.setOnCheckedChangeListener(this);
        alarmSoundSB.setOnCheckedChangeListener(this);
        alarmLightingSB.setOnCheckedChangeListener(this);
        gifBrinnoSB.setOnCheckedChangeListener(this);
        faceDetectSB.setOnCheckedChangeListener(this);
        cloudRecordSB.setOnCheckedChangeListener(this);

        setCamNameTV.setText(viewDeviceJson.getDevice_name());
        // At this point the icon comes from the rotation flag already cached in AppCache, since no
        // status reply has arrived yet.
        rotateCamOrientationUI();

        // 获取设备最新版本
        getNewestDeviceVersion();

    }

    /**
     * On first focus only, an online device whose user is master gets enabled controls. A
     * non-master user or an offline device gets disabled controls, and an offline device also
     * shows the warning dialog.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Llog.debug("onWindowFocusChanged");
        if (hasFocus && !inited) {
            inited = true;
            if (isOnline) {
                if (isMaster) {
                    // 联网,身份是创建的用户,可以操作
                    enableCtrl(true);
                } else {
                    // 联网,不是创建的用户, 无法操作
                    enableCtrl(false);
                }
            } else {
                // 设备离线, 无法操作
                enableCtrl(false);
                showTipDialog(getString(R.string.device_list_tip_status_offline));
            }
        }
    }

    /**
     * Reloads the full device status every time the screen comes back, including after returning
     * from AtyAlarmTimePic, SettingAlarmAreaActivity or the rename screen, so the switches show
     * what the device reports. Offline devices skip this; their controls stay as
     * onWindowFocusChanged left them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Llog.debug("onResume");
        if (isOnline) {
            getDeviceAllStatus();
            if (isMaster) {
                enableCtrl(true);
            } else {
                enableCtrl(false);
            }
        }
    }

    /**
     * A warning dialog with one acknowledge button and no listener.
     */
    private void showTipDialog(String content) {
        new DialogUUCommon(this).show(R.drawable.dialog_icon_type_warnning, content, getString(R.string.i_see_btn_text), false, null);
    }

    /**
     * Enables or disables every control that changes a device setting. The delete, change-Wi-Fi
     * and camera-info rows are not touched, so they stay usable for non-owners and offline
     * devices.
     */
    private void enableCtrl(boolean isEnable) {
        // 设备改名
        setCamNameTV.setEnabled(isEnable);
        findViewById(R.id.device_setting_rename_r_layout_btn).setEnabled(isEnable);
        setCamOrientationBtn.setEnabled(isEnable);

        // 麦克风开关
        micStatusSB.setEnabled(isEnable);

        // 录像
        recordVideoSB.setEnabled(isEnable);
        // 录像 音频
        recordAudioSB.setEnabled(isEnable);

        // 移动侦测开关
        motionDetectSB.setEnabled(isEnable);
        // 报警声
        alarmSoundSB.setEnabled(isEnable);
        // 灯光
        alarmLightingSB.setEnabled(isEnable);
        // 设置移动侦测时间段
        setDetectionTimeRLBtn.setEnabled(isEnable);
        // 设置移动侦测区域
        setDetectionAreaRLBtn.setEnabled(isEnable);
        // 定时拍摄
        gifBrinnoSB.setEnabled(isEnable);
        // 人脸识别
        faceDetectSB.setEnabled(isEnable);
        // 云存储
        cloudRecordSB.setEnabled(isEnable);
        // 定时拍摄 时间
        setGifBrinnoTimeRLBtn.setEnabled(isEnable);

        // 更新设备
        setUpgradeCamBtn.setEnabled(isEnable);
    }

    /**
     * Shows progress and asks the device for its full status. The reply reaches p2pMsgHandler as
     * GET_IPC_STATUS and is applied by refreshUIByIPCStatus.
     */
    private void getDeviceAllStatus() {
        Llog.waring("******* 测试获取设备信息 **********");
        // 查询设备的全部信息
        showSingleProgress();
        CameraManager.getIPCStatus(viewDeviceJson, p2pMsgHandler);
    }

    // ****************** 处理UI 触发的事件 *****************

    /**
     * 开启或关闭麦克风
     */
    protected void setDeviceMicStatus(boolean isEnableMic) {
        // Like the other command setters, this opens the progress dialog first; p2pMsgHandler
        // closes it when any reply arrives, success or failure.
        showSingleProgress();
        CameraManager.setDeviceMicStatus(viewDeviceJson, isEnableMic, p2pMsgHandler);
    }

    /**
     * 开启或关闭录像
     */
    protected void setDeviceVideoRecordStatus(boolean isRecordVideo) {
        showSingleProgress();

        // The audio-record row is shown or hidden at once, before the device confirms; the next
        // status reload sets it from the reported record state.
        if (isRecordVideo) {
            audioRecordRLayout.setVisibility(View.VISIBLE);
        } else {
            audioRecordRLayout.setVisibility(View.GONE);
        }

        CameraManager.setDeviceVideoRecordStatus(viewDeviceJson, isRecordVideo, p2pMsgHandler);
        camSettingAtyLayout.invalidate();
    }

    private void setDeviceAudioRecordStatus(boolean isRecordAudio) {
        showSingleProgress();
        CameraManager.setDeviceAudioRecordStatus(viewDeviceJson, isRecordAudio, p2pMsgHandler);
    }

    private void setDeviceMotionDetectionStatus(boolean isEnableMotionDetect) {
        // Turning detection on sends nothing here. It opens AtyAlarmTimePic to pick a time range,
        // and when the screen returns, onResume reloads the status and the switch takes the
        // device's value.
        if (isEnableMotionDetect) {
            //弹出移动侦测时间区间选择框
            Llog.debug("new 开启移动侦测，先让用户选择时间和区域");
            AtyAlarmTimePic.jump(this, viewDeviceJson, isSupportMotionArea);
        } else {
            // 停止移动侦测, 隐藏 报警时间和区域设置
            Llog.debug("关闭移动侦测");
            // Turning detection off sends the command and hides the time, area, sound and lighting
            // rows without waiting for the reply.
            showSingleProgress();
            CameraManager.setDeviceMotionDetectStatus(viewDeviceJson, false, p2pMsgHandler);
            setDetectionTimeRLBtn.setVisibility(View.GONE);
            setDetectionAreaRLBtn.setVisibility(View.GONE);

            alarmSoundLayout.setVisibility(View.GONE);
            alarmLightingLayout.setVisibility(View.GONE);
        }
    }

    private void setDeviceAlarmAudioStatus(boolean isEnable) {
        showSingleProgress();
        CameraManager.setDeviceAlarmAudioStatus(viewDeviceJson, isEnable, p2pMsgHandler);
    }

    private void setDeviceAlarmLightingStatus(boolean isEnable) {
        showSingleProgress();
        CameraManager.setDeviceAlarmLightingStatus(viewDeviceJson, isEnable, p2pMsgHandler);
    }

    private void setDeviceBrinnoStatus(boolean isEnableBrinno) {
        // Turning timed shooting on first asks for a time range, and the enable command is sent
        // only after the device accepts that range (see dealP2PMsg). Turning it off sends the
        // disable command directly.
        if (isEnableBrinno) {
            // 弹出 时间区间选择
            Llog.debug("开启缩时拍，先让用户选择时间");
            isBrinning = false;
            showPicBrinnoTimeZoneThenSet();
        } else {
            // 缩时拍状态 设为 false
            Llog.debug("关闭缩时拍");
            showSingleProgress();
            CameraManager.setDeviceBrinnoStatus(viewDeviceJson, false, p2pMsgHandler);
        }
    }

    /**
     * Times are minutes from midnight, so 08:30 is 510. loopFlag is passed through as given; the
     * picker always sends 1.
     */
    private void setDeviceBrinnoTimeZone(int startTimeMin, int endTimeMin, int loopFlag) {
        showSingleProgress();
        CameraManager.setDeviceBrinnoTimeZone(viewDeviceJson, startTimeMin, endTimeMin, loopFlag, p2pMsgHandler);
    }

    private void setDeviceFaceDetectStatus(boolean isEnableFaceDetect) {
        showSingleProgress();
        Llog.debug("人脸检测开关：" + isEnableFaceDetect);
        CameraManager.setDeviceFaceDetectStatus(viewDeviceJson, isEnableFaceDetect, p2pMsgHandler);
    }

    private void setDeviceCloudRecordStatus(boolean isEnableCloudRecord) {
        showSingleProgress();
        Llog.debug("云存储开关：" + isEnableCloudRecord);
        CameraManager.setDeviceCloudStatus(viewDeviceJson, isEnableCloudRecord, p2pMsgHandler);
    }

    /**
     * isRotate is the desired new state; onClick passes the negation of the current flag.
     */
    private void setDeviceOrientation(boolean isRotate) {
        showSingleProgress();
        CameraManager.setDeviceOrientation(viewDeviceJson, isRotate, p2pMsgHandler);
    }

    /**
     * 根据设备传回来的数据设置UI状态
     *
     * @param data 设备状态
     */
    private void refreshUIByIPCStatus(DeviceStatusBean data) {
        Llog.debug("传入的IPC设备状态 : " + data.toString());

        // 方向
        viewDeviceJson.setRotate(data.getDeviceOrientation() != 0);
        AppCache.getInstance().saveDeviceSetting(viewDeviceJson);
        rotateCamOrientationUI();
        // 麦克风
        micStatusSB.setCheckedNoEvent(data.getMicStatus() == 1);

        // 录像开关
        recordVideoSB.setCheckedNoEvent(data.getRecordStatus() == 1);
        // 录像的音频
        audioRecordRLayout.setVisibility(recordVideoSB.isChecked() ? View.VISIBLE : View.GONE);
        recordAudioSB.setCheckedNoEvent(data.getVolRecordStatus() == 1);

        // 移动侦测开关
        motionDetectSB.setCheckedNoEvent(data.getMotionDetection() == 1);

        // The time, alarm sound and alarm lighting rows follow the motion switch. The area row is
        // also always hidden for fish devices.
        setDetectionTimeRLBtn.setVisibility(motionDetectSB.isChecked() ? View.VISIBLE : View.GONE);
        alarmSoundLayout.setVisibility(motionDetectSB.isChecked() ? View.VISIBLE : View.GONE);
        alarmLightingLayout.setVisibility(motionDetectSB.isChecked() ? View.VISIBLE : View.GONE);
        setDetectionAreaRLBtn.setVisibility(isFishDevice ?
                View.GONE : (motionDetectSB.isChecked() ? View.VISIBLE : View.GONE));
        // 报警声
        alarmSoundSB.setCheckedNoEvent(data.getAlarmSoundStatus() == 1);
        // 灯光
        alarmLightingSB.setCheckedNoEvent(data.getAlarmLightingStatus() == 1);
        // 定时拍摄
        gifBrinnoSB.setCheckedNoEvent(data.getGifBrinnoStatus() == 1);
        // The time-range row shows only while timed shooting is on.
        setGifBrinnoTimeRLBtn.setVisibility(gifBrinnoSB.isChecked() ? View.VISIBLE : View.GONE);

        // 人脸识别
        faceDetectSB.setCheckedNoEvent(data.getFaceDetect() == 1);

        // 云存储
        cloudRecordSB.setCheckedNoEvent(data.getCloudStatus() == 1);

        // 移动侦测时间区间
        int motionStartTimeMin = data.getMotionStartTimeMin();
        int motionStopTimeMin = data.getMotionStopTimeMin();

        // A null range (both times 0) sets the not-working title and the unpicked hint. Otherwise
        // the text is the every-day prefix, then the range, then the guard suffix.
        String everyDay = getString(R.string.device_setting_alarm_every_day);
        String helpAlarm = getString(R.string.device_setting_alarm_help_guard_home);
        String content = getTimeZoneStrByMins(motionStartTimeMin, motionStopTimeMin);
        Llog.debug("看家时段：" + content);
        if (content != null) {
            //每天 01:30 - 10:40 帮助守护你的家
            content = everyDay + content + helpAlarm;
            tipAlarmTimeZoneTitle.setText(R.string.device_setting_alarm_working);
        } else {
            content = getString(R.string.device_setting_tip_un_pick_time_zone);
            tipAlarmTimeZoneTitle.setText(R.string.device_setting_alarm_un_work);
        }
        tipAlarmTimeZoneTV.setText(content);

        // 定时拍摄时间区间
        int brinnoStartTime = data.getBrinnoStartTimeMin();
        int brinnoStopTime = data.getBrinnoStopTimeMin();
        // Applies the same null rule to the timed-shooting range, reusing the every-day prefix.
        content = getTimeZoneStrByMins(brinnoStartTime, brinnoStopTime);
        String doBrinno = getString(R.string.device_setting_do_brinno);

        Llog.debug("缩时拍时段：" + content);
        if (content != null) {
            //每天 01:30 - 10:40 定时拍摄
            content = everyDay + content + doBrinno;
            tipBrinnoTimeZoneTitle.setText(R.string.device_setting_brinno_working);
        } else {
            content = getString(R.string.device_setting_tip_un_pick_time_zone);
            tipBrinnoTimeZoneTitle.setText(R.string.device_setting_brinno_un_work);
        }
        tipBrinnoTimeZoneTV.setText(content);

        // 定时拍标志
        int brinnoFlag = data.getGifBrinnoFlag();
        Llog.debug("缩时拍摄循环标志：" + brinnoFlag);

        // Area support is re-read on every reply. Without it, the area row is hidden even while
        // motion detection is on.
        isSupportMotionArea = data.getMotionAreaSupport() == 1;
        Llog.waring("*********** 是否支持移动侦测区域选择 = " + isSupportMotionArea);
        if (isSupportMotionArea) {
            int leftTopX = data.getLeftTopX();
            int leftTopY = data.getLeftTopY();
            int rightBottomX = data.getRightBottomX();
            int rightBottomY = data.getRightBottomY();
            Llog.info("移动侦测坐标：左上( " + leftTopX + "," + leftTopY + " ); 右下(" + rightBottomX + "," + rightBottomY + ").");
            // The corners go to AlarmAreaView exactly as the device reported them.
            alarmAreaView.setArea(leftTopX, leftTopY, rightBottomX, rightBottomY);
            // The area row keeps the motion-detect and fish-device rule above.
        } else {
            setDetectionAreaRLBtn.setVisibility(View.GONE);
        }

        // Saves the device once the whole reply has been applied.
        AppCache.getInstance().saveDeviceSetting(viewDeviceJson);
    }

    /**
     * 10 * 60 -> 10:00
     * 10 * 60 + 5 -> 10:05， 所以分钟不足10 需要在前面打个0
     *
     * @param motionStartTimeMin 开始时间（分钟）
     * @param motionStopTimeMin  结束时间（分钟）
     * @return 时间区间文字，两者都为0时返回null
     */
    private String getTimeZoneStrByMins(int motionStartTimeMin, int motionStopTimeMin) {
        // Returns null only when both times are 0, which callers treat as no range picked. The
        // non-short-circuit | evaluates both comparisons but gives the same result as ||.
        String result = null;
        if (motionStartTimeMin != 0 | motionStopTimeMin != 0) {
            String to = getString(R.string.device_setting_alarm_time_to_word);
            // Hours and minutes are each padded to two digits. Start 90 gives hour 1 and minute
            // 30, and stop 640 gives hour 10 and minute 40, so the result is 01:30, the 'to' word,
            // then 10:40. Hours are not wrapped, so 1440 prints as 24:00.
            String motionStartHourStr = motionStartTimeMin / 60 < 10 ? "0" + motionStartTimeMin / 60 : String.valueOf
                    (motionStartTimeMin / 60);
            String motionStartMinStr = motionStartTimeMin % 60 < 10 ? "0" + motionStartTimeMin % 60 : String.valueOf
                    (motionStartTimeMin % 60);
            String motionStopHourStr = motionStopTimeMin / 60 < 10 ? "0" + motionStopTimeMin / 60 : String.valueOf
                    (motionStopTimeMin / 60);
            String motionStopMinStr = motionStopTimeMin % 60 < 10 ? "0" + motionStopTimeMin % 60 : String.valueOf
                    (motionStopTimeMin % 60);
            result = motionStartHourStr + ":" + motionStartMinStr + to + motionStopHourStr + ":" +
                    motionStopMinStr;
        }
        return result;
    }

    /**
     * 切换按钮状态改变的事件
     *
     * @param buttonView 被切换的按钮
     * @param isChecked  是否选中
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id to the matching setter. The programmatic updates in this class use
        // setCheckedNoEvent, so only user toggles arrive here.
        switch (buttonView.getId()) {
            case R.id.device_setting_mic_status_switch://麦克风
                setDeviceMicStatus(isChecked);
                break;
            case R.id.device_setting_record_video_switch://录像
                setDeviceVideoRecordStatus(isChecked);
                break;
            case R.id.device_setting_record_audio_switch://录像音频
                setDeviceAudioRecordStatus(isChecked);
                break;
            case R.id.device_setting_motion_detect_switch://移动侦测
                setDeviceMotionDetectionStatus(isChecked);
                break;
            case R.id.device_setting_alarm_sound_switch://报警声
                setDeviceAlarmAudioStatus(isChecked);
                break;
            case R.id.device_setting_alarm_lighting_switch://报警闪灯
                setDeviceAlarmLightingStatus(isChecked);
                break;
            case R.id.camera_setting_gif_brinno_check_box://定时拍摄
                setDeviceBrinnoStatus(isChecked);
                break;
            case R.id.setting_aty_face_detect_switch://人脸识别
                setDeviceFaceDetectStatus(isChecked);
                break;
            case R.id.camera_setting_cloud_status_switch://云存储
                setDeviceCloudRecordStatus(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * 处理按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //设备重命名
            case R.id.device_setting_rename_r_layout_btn:
                // A changed name comes back in onActivityResult under RESULT_CODE_SET_CAMERA_NAME.
                DeviceRenameAty.jump(this, viewDeviceJson, false);
                break;
            //设备方向
            case R.id.device_setting_orientation_l_layout_btn:
                // Sends the flipped value, then flips the local flag and caches it without waiting
                // for the reply, so the icon changes at once. The next status reply overwrites the
                // flag with the device's value.
                setDeviceOrientation(!viewDeviceJson.isRotate());
                viewDeviceJson.setRotate(!viewDeviceJson.isRotate());
                AppCache.getInstance().saveDeviceSetting(viewDeviceJson);
                rotateCamOrientationUI();
                break;
            //更新设备
            case R.id.setting_upgrade_camera_btn:
                // 更新到dialog
                dealDeviceUpdate();
                break;
            //换热点
            case R.id.setting_change_wifi_btn:
                // Starts the device-type picker and closes this screen.
                ConfigPickDeviceTypeAty.jump(this, false);
                finish();
                break;
            //删除摄像机
            case R.id.setting_delete_camera_btn:
                showDeleteDialog();
                break;
            //设置移动侦测区域
            case R.id.setting_motion_detection_area_btn:
                SettingAlarmAreaActivity.jump(this, viewDeviceJson, 0, 0);
                break;
            // 设置移动侦测时间
            case R.id.device_setting_motion_detect_time_r_layout_btn:
                // Passes false where the switch path passes isSupportMotionArea.
                AtyAlarmTimePic.jump(this, viewDeviceJson, false);
                break;
            // 设置开启定时拍摄的时间
            case R.id.setting_brinno_time_r_layout_btn:
                Llog.debug("单独 设置缩时拍时间区间");
                // True means only the range is sent; dealP2PMsg then skips the enable command.
                isBrinning = true;
                showPicBrinnoTimeZoneThenSet();
                break;
            default:
                break;
        }
    }

    /**
     * Confirming converts each end to minutes from midnight, so 22:15 gives 22 * 60 + 15 = 1335,
     * and sends the range with loop flag 1. Each onDismiss reloads the full status; when nothing
     * was sent, this puts the switch back to the device's value.
     */
    private void showPicBrinnoTimeZoneThenSet() {
        DoubleTimePicker doubleTimePicker = new DoubleTimePicker();
        doubleTimePicker.show(CameraSettingActivity.this);
        doubleTimePicker.setPickTimeConfirmListener(new DoubleTimePicker.OnPickTimeListener() {
            @Override
            public void onPickConfirm(int hourStart, int minStart, int hourEnd, int minEnd) {
                Llog.debug("选择的缩时拍时间：" + hourStart + ":" + minStart + " 至 " + hourEnd + ":" + minEnd);
                int startTimeMin = hourStart * 60 + minStart;
                int stopTimeMin = hourEnd * 60 + minEnd;
                int loopFlag = 1;
                Llog.debug("发送时间：" + startTimeMin + ", " + stopTimeMin);
                setDeviceBrinnoTimeZone(startTimeMin, stopTimeMin, loopFlag);
            }

            @Override
            public void onDismiss() {
                Llog.debug("缩时拍时间选择框 消失");
                getDeviceAllStatus();
            }
        });
    }

    /**
     * Asks the REST service for the newest firmware for this device and compares it with the
     * installed version number.
     */
    private void getNewestDeviceVersion() {
        // 获取设备最新版本信息
        viewDeviceJson.setSub_device_type(viewDeviceJson.getSub_type());
        viewDeviceJson.setProduct_num(Integer.valueOf(viewDeviceJson.getDevice_produce_num()));

        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);
        Llog.debug("检查设备最新系统版本信息，" + " device: " + viewDeviceJson.toString());

        // The request runs on an IO thread and the callbacks run on the main thread, so onNext can
        // update views directly.
        UUService.getInstance().createService(IDeviceRestful.class).checkDeviceLatestVersion(uuRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Subscriber<UUResponse<ClientVersionJson>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UUResponse<ClientVersionJson> response) {
                Llog.debug("检查设备最新系统版本信息返回：" + response.toString());
                ClientVersionJson version = response.getObj();
                if (version == null) {
                    Llog.debug("没有固件信息");
                } else {
                    // Versions are compared as integers. For example, installed 105 against remote
                    // code 110 means an upgrade exists, the remote name is shown and status
                    // polling starts immediately.
                    int currentVersionNum = Integer.valueOf(viewDeviceJson.getDevice_version_num());
                    Llog.debug("当前固件版本号：" + currentVersionNum + " ;   " + "最新的固件信息 version ： " + version.toString());
                    if (currentVersionNum < version.getVersion_code()) {
                        isLatestVersion = false;
                        String versionName = StrUtil.noNullStr(version.getVersion_name());
                        setCamNewVersionStatusTV.setText(getString(R.string.device_setting_version_new_version_remote) + versionName);
                        // 每隔2秒轮询设备的升级状态
                        startCheckUpgradeTimer(0, 2000);
                    } else {
                        isLatestVersion = true;
                        setCamNewVersionStatusTV.setText(getString(R.string.device_setting_tip_already_latest_version));
                    }
                }
            }
        });
    }

    // ******************* 处理p2p 返回的信息 *****************
    private Handler p2pMsgHandler = new Handler() {
        // Receives every CameraManager reply on the thread that created the activity. Each message
        // closes the progress dialog before it is handled, whatever the command.
        @Override
        public void handleMessage(Message msg) {
            DeviceRspModel p2pMsgRsp = (DeviceRspModel) msg.obj;
            dismissSingleProgress();
            dealP2PMsg(p2pMsgRsp);
        }
    };

    /**
     * Acts on four commands. Replies to the other setters only close the progress dialog, and
     * their switches keep the user's choice until the next status reload.
     */
    private void dealP2PMsg(DeviceRspModel p2pMsgRsp) {
        if (p2pMsgRsp == null) {
            Llog.waring("msg的obj为null，应该是失败了。");
        } else {
            int cmdCode = p2pMsgRsp.getCmdCode();
            boolean isSuccess = p2pMsgRsp.isSuccess();
            Llog.info("P2PCry透明通道返回信息, cmdCode: " + cmdCode + "; isSuccess:" + isSuccess);
            switch (cmdCode) {
                // 命令设备升级
                case DeviceCmdConst.UPGRADE_IPC:
                    if (isSuccess) {
                        Llog.info("命令设备升级的操作成功");
                        // After the device accepts the upgrade, polling restarts with a 5-second
                        // first delay and a 3-second period, replacing any poll the version check
                        // had started.
                        showMessage(getString(R.string.device_setting_upgrade_tip_start));
                        // 开始轮询
                        startCheckUpgradeTimer(5000, 3000);
                    } else {
                        // 恢复可操作
                        TipToast.show(this, getString(R.string.device_setting_tip_send_upgrade_cmd_failed));
                        // Re-enables the controls that showUpdateDialog disabled before sending
                        // the command.
                        enableCtrl(true);
                    }
                    break;
                // 获取设备状态
                case DeviceCmdConst.GET_IPC_STATUS:
                    // A failed status query leaves the UI unchanged.
                    if (isSuccess) {
                        DeviceStatusBean settingStatusModel = (DeviceStatusBean) p2pMsgRsp.getObj();
                        Llog.info("获取设备状态参数， 返回 settingStatusModel：" + settingStatusModel.toString());
                        refreshUIByIPCStatus(settingStatusModel);
                    }
                    break;
                case DeviceCmdConst.SET_GIF_BRINNO_STATUS:
                    // 开启或关闭缩时拍
                    if (isSuccess) {
                        Llog.info("开启或关闭缩时拍 成功");
                        // 重新获取 定时拍设备状态
                        getDeviceAllStatus();
                    }
                    break;
                case DeviceCmdConst.SET_GIF_BRINNO_TIME_ZONE:
                    // 设置缩时拍时间区间成功
                    if (isSuccess) {
                        Llog.info("设置缩时拍时间区间成功");
                        // When the range came from the switch, the enable command follows. Its
                        // SET_GIF_BRINNO_STATUS reply then triggers a full status reload.
                        if (!isBrinning) {
                            CameraManager.setDeviceBrinnoStatus(viewDeviceJson, true, p2pMsgHandler);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the rotation flag from AppCache, not from viewDeviceJson; the refresh and click paths
     * save the device to AppCache before calling this. A rotated device gets the camera icon
     * decoded and turned 180 degrees through a Matrix; otherwise the plain drawable is used.
     */
    private void rotateCamOrientationUI() {
        Llog.debug("旋转UI方向");
        if (AppCache.getInstance().isRotate(viewDeviceJson)) {
            setCamOrientationTV.setText(getString(R.string.device_setting_orientation_down));
            Resources res = getResources();
            Bitmap img = BitmapFactory.decodeResource(res, R.drawable.icon_camera); // 需要图片的高宽度来创建
            // 位图
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            int width = img.getWidth();
            int height = img.getHeight();
            // Builds a rotated copy over the full width and height; true enables bitmap filtering.
            Bitmap img_a = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
            setCamOrientationIV.setImageBitmap(img_a);
        } else {
            setCamOrientationTV.setText(getString(R.string.device_setting_orientation_up));
            setCamOrientationIV.setImageResource(R.drawable.icon_camera);
        }
    }

    // ********** 处理设备升级的业务逻辑 **********
    private void dealDeviceUpdate() {
        // isLatestVersion stays false until a check succeeds, so tapping before the check returns
        // opens the upgrade dialog.
        if (isLatestVersion) {
            showMessage(getString(R.string.device_setting_tip_already_newest_version));
        } else {
            showUpdateDialog();
        }
    }

    /**
     * Confirming disables every settings control and sends the upgrade command; the UPGRADE_IPC
     * reply then either starts polling or re-enables the controls. Cancelling stops any poll
     * started by the version check.
     */
    private void showUpdateDialog() {
        String s = String.format(getString(R.string.device_setting_upgrade_tip_msg), viewDeviceJson.getDevice_name());
        new DialogUUCommon(this).showWarning(s, getString(R.string.device_setting_upgrade_tip_confirm_btn_txt), new DialogUUCommon.OnDialogPickListener() {
            @Override
            public void onConfirm(View view) {
                enableCtrl(false);
                Llog.debug("通知设备进行升级操作");
                CameraManager.setDeviceDoUpgrade(viewDeviceJson, p2pMsgHandler);
            }

            @Override
            public void onCancel(View view) {
                stopCheckUpgradeTimer();
                showMessage(getString(R.string.device_setting_upgrade_tip_cancel));
            }
        });
    }

    // 开启定时，轮询更新的状态
    private void startCheckUpgradeTimer(long delayFirst, long period) {
        // The first start creates the Timer and the request; a later start cancels the running
        // Timer, so only one schedule exists. The task runs on the Timer's own thread and only
        // posts a message, so the network call and UI updates go through
        // checkUpgradeStatusHandler.
        if (checkUpgradeTimer == null) {
            checkUpgradeTimer = new Timer();
            checkRequest = new UURequest();
            checkRequest.setObj(viewDeviceJson);
        } else {
            checkUpgradeTimer.cancel();
            // 已取消的Timer不能再调度任务
            checkUpgradeTimer = new Timer();
        }
        checkUpgradeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = WHAT_CHECK_UPGRADE_STATUS;
                checkUpgradeStatusHandler.sendEmptyMessage(msg.what);
            }
        }, delayFirst, period);
    }

    /**
     * Calling this with no timer does nothing.
     */
    private void stopCheckUpgradeTimer() {
        if (checkUpgradeTimer != null) {
            checkUpgradeTimer.cancel();
            checkUpgradeTimer = null;
        }
    }

    /**
     * Runs each poll on the main thread: it sends checkRequest on an IO thread and handles the
     * reply on the main thread. A nonzero error code stops polling. 10000 stops polling and marks
     * the firmware current, 10001 and 10002 show the working text, and any other status keeps
     * polling unchanged.
     */
    private Handler checkUpgradeStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CHECK_UPGRADE_STATUS:
                    UUService.getInstance().createService(IDeviceRestful.class).checkDeviceUpgradeStatus(checkRequest).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UUResponse<Integer>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(UUResponse<Integer> response) {
                                    Llog.debug("获取设备升级状态返回：" + response.toString());
                                    if (response.getErrorCode() != 0) {
                                        Llog.debug("网络请求失败, 没有升级状态信息");
                                        stopCheckUpgradeTimer();
                                    } else {
                                        int upgradeStatus = response.getObj();
                                        switch (upgradeStatus) {
                                            case DEVICE_UPGRADE_STATUS_COMPLETE:
                                                Llog.debug("获取设备升级状态: 升级完成...");
                                                stopCheckUpgradeTimer();
                                                isLatestVersion = true;
                                                setCamCurrentVersionStatusTV.setText(R.string.device_setting_upgrade_finish_complete);
                                                setCamNewVersionStatusTV.setText(R.string.device_setting_tip_already_latest_version);
                                                break;
                                            case DEVICE_UPGRADE_STATUS_FLASHING:
                                            case DEVICE_UPGRADE_STATUS_DOWN_LOADING_FIRE_WARE:
                                                Llog.debug("升级中...");
                                                setCamCurrentVersionStatusTV.setText(R.string.device_setting_upgrade_is_working);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks for confirmation; only onConfirm acts, by calling deleteDeviceUse.
     */
    private void showDeleteDialog() {
        Llog.debug("删除设备对话框");
        new DialogUUCommon(this).show(
                R.drawable.dialog_icon_type_warnning
                , getString(R.string.device_setting_delete_pop_msg)
                , getString(R.string.device_setting_delete_pop_confirm_btn_txt)
                , true
                , new DialogUUCommon.OnDialogPickListener() {
                    @Override
                    public void onConfirm(View view) {
                        Llog.debug("确定删除摄像机");
                        deleteDeviceUse();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                });
    }

    /***********
     * 解除绑定网络请求
     ************/
    private void deleteDeviceUse() {
        // Shows a busy state that blocks back, closed in onCompleted or onError. The request
        // carries the relation id, not the device object.
        busyingNoBack(null);
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson.getRelation_id());

        UUService.getInstance().createService(IDeviceRestful.class).deviceRelationDelete(uuRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UUResponse>() {
            @Override
            public void onCompleted() {
                busyFinish();
            }

            @Override
            public void onError(Throwable e) {
                busyFinish();
                showMessage(ErrorCodeUtil.ERROR_NET_FAIL);
            }

            @Override
            public void onNext(UUResponse response) {
                Llog.debug("解除绑定设备返回：" + response.toString());
                // An invalid login opens LoginAty. Otherwise, error code 0 sets result 101,
                // removes the device through CameraManager and closes the screen. The error-code
                // message is shown in every case, success included.
                if (!response.isLoginValid()) {
                    LoginAty.jump(CameraSettingActivity.this, CameraSettingActivity.class, 1);
                } else {
                    if (response.getErrorCode() == 0) {
                        Llog.debug("解除绑定成功");
                        setResult(101);
                        CameraManager.deleteDeviceAndCameraItem(viewDeviceJson);
                        finish();
                    } else {
                        // 失败了显示
                        Llog.debug("解除绑定失败");
                    }
                }
                showMessage(response.getErrorCode());
            }
        });
    }

    /**
     * 处理其他界面返回的结果，如修改设备名称
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Llog.debug("onActivityResult");
        // Branches on resultCode, not requestCode. 110 is ignored, and RESULT_CODE_SET_CAMERA_NAME
        // carries the new name under DATA_NAME; a rename is sent only when that name differs from
        // the current one.
        switch (resultCode) {
            case 110:
                break;
            case MyConstant.ACTIVITY.RESULT_CODE_SET_CAMERA_NAME:
                Llog.debug("RESULT_CODE_SET_CAMERA_NAME");
                if (data != null) {
                    String newName = data.getStringExtra(DATA_NAME);
                    Llog.debug("修改名称界面返回结果：" + newName);
                    if (!newName.equals(viewDeviceJson.getDevice_name())) {
                        renameDevice(newName);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the new name on the device before sending it, and restores oldName if the request
     * errors or returns a nonzero code. On success, the label, the local database and isEdited are
     * updated.
     */
    private void renameDevice(String newName) {
        UURequest uuRequest = new UURequest();
        final String oldName = viewDeviceJson.getDevice_name();
        viewDeviceJson.setDevice_name(newName);
        uuRequest.setObj(viewDeviceJson);
        UUService.getInstance().createService(IDeviceRestful.class).renameDevice(uuRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UUResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                viewDeviceJson.setDevice_name(oldName);
            }

            @Override
            public void onNext(UUResponse uuResponse) {
                if (uuResponse.getErrorCode() == 0) {
                    Llog.debug("修改成功，更新UI");
                    isEdited = true;
                    setCamNameTV.setText(viewDeviceJson.getDevice_name());
                    DDbUtils.updateDeviceName(viewDeviceJson);
                } else {
                    viewDeviceJson.setDevice_name(oldName);
                }
                showMessage(uuResponse.getErrorCode());
            }
        });
    }

    /**
     * 检测点击后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports 101 only after a successful rename, then lets the base class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEdited) {
            setResult(101);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The base-class back action, with the same 101 rule as the back key.
     */
    @Override
    public void backOnClick() {
        if (isEdited) {
            setResult(101);
        }
        super.backOnClick();
    }

    /**
     * A cancellable progress dialog used by the command setters; p2pMsgHandler closes it when a
     * reply arrives.
     */
    private void showSingleProgress() {
        busyingCanBackWithNoEvent(R.string.common_pop_please_wait);
    }

    private void dismissSingleProgress() {
        busyFinish();
    }

    @Override
    protected void onDestroy() {
        // Stops polling so that the Timer thread no longer posts to checkUpgradeStatusHandler once
        // the screen is destroyed.
        super.onDestroy();
        Llog.debug("设置界面销毁, 停止升级检测");
        stopCheckUpgradeTimer();
    }
}
