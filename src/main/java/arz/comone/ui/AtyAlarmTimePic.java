/*
 * Lets the user choose when motion-detection alarms are armed, as a window in minutes of the day,
 * and then either sends that window to the camera or hands it on to the alarm-area screen.
 * onCreate reads the device and the isNeedPicArea flag from the launching intent and marks whole
 * day as selected. onClick keeps one of three choices highlighted and updates startTimeMin and
 * stopTimeMin, which the next button later reads. When no area is needed, or the device is a fish
 * device, the motion-detect switch and time commands go through CameraManager with the handler,
 * which closes the page once the time command succeeds. Otherwise the window is passed to
 * SettingAlarmAreaActivity and this page finishes.
 */
package arz.comone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.ui.camera.SettingAlarmAreaActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;
import arz.comone.widget.DoubleTimePicker;

import cn.fuego.uush.R;

/**
 * 设置报警（布防）时间的页面
 */
public class AtyAlarmTimePic extends Activity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate; false turns the next button into a finish button and sends
     * the time from this page instead of going on to area selection.
     */
    private boolean isNeedPicArea = false;      // 是否需要选择报警区域

    /**
     * Passed in under the "device" extra; onCreate reads isFishDevice from it straight away, so
     * the extra has to be present.
     */
    private ViewDeviceJson viewDeviceJson;
    /**
     * 设置布防时间按钮
     */
    private RelativeLayout holeDayRLayout;
    private RelativeLayout whiteDayRLayout;
    /**
     * 移动侦测时间段按钮
     */
    private RelativeLayout picTimeRLayout;
    /**
     * 确定、下一步  按钮
     */
    private Button nextBtn;
    /**
     * 选择标记
     */
    private ImageView holeDayIV;
    private ImageView whiteDayIV;
    private ImageView picTimeIV;
    /**
     * 移动侦测时间显示
     */
    private TextView picTimeTV;


    /**
     * Together with stopTimeMin, this is the armed window as minutes since midnight; the defaults
     * 0 and 1440 match the whole-day choice that onCreate shows as selected.
     */
    private int startTimeMin = 0;       // 设申请的开始时间
    private int stopTimeMin = 1440;     // 设申请的结束时间

    /**
     * Copied from viewDeviceJson in onCreate; when area selection is requested, true sends the
     * commands from this page on a worker thread instead of opening the area screen.
     */
    private boolean isFishDevice = false;   //是否是全景设备


    /**
     * Writes the extras "device" and "isNeedPicArea" that onCreate reads back, so the key names
     * here and there must stay in step.
     */
    public static void jump (Context context,ViewDeviceJson viewDeviceJson,boolean isNeedPicArea) {
        Intent intent = new Intent(context,AtyAlarmTimePic.class);
        intent.putExtra("device",viewDeviceJson);
        intent.putExtra("isNeedPicArea",isNeedPicArea);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting_pick_alarm_time_aty);


        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("device");
        isFishDevice = viewDeviceJson.isFishDevice();
        isNeedPicArea = getIntent().getBooleanExtra("isNeedPicArea",false);

        picTimeTV = (TextView) findViewById(R.id.alarm_time_item_pic_tv);
        holeDayIV = (ImageView) findViewById(R.id.alarm_time_item_hole_day_iv);
        whiteDayIV = (ImageView) findViewById(R.id.alarm_time_item_white_day_iv);
        picTimeIV = (ImageView) findViewById(R.id.alarm_time_item_pic_iv);
        holeDayRLayout = (RelativeLayout) findViewById(R.id.alarm_time_item_hole_day_r_layout);
        whiteDayRLayout = (RelativeLayout) findViewById(R.id.alarm_time_item_white_day_r_layout);
        picTimeRLayout = (RelativeLayout) findViewById(R.id.alarm_time_item_pic_r_layout);
        nextBtn = (Button) findViewById(R.id.alarm_time_next_btn);

        Llog.debug("设置报警时间界面， 是否需要选择报警区域 ："+isNeedPicArea);
        // Without area selection this page is the last step, so the button gets the finish label;
        // otherwise the layout's own label stays.
        if(!isNeedPicArea){
            nextBtn.setText(R.string.device_setting_alarm_time_finish_setting);
        }


        holeDayRLayout.setOnClickListener(AtyAlarmTimePic.this);
        whiteDayRLayout.setOnClickListener(AtyAlarmTimePic.this);
        picTimeRLayout.setOnClickListener(AtyAlarmTimePic.this);
        nextBtn.setOnClickListener(AtyAlarmTimePic.this);


        // 设置初始显示
        holeDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_checked));
        whiteDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
        picTimeRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
        // Only the selected row shows its check mark; together with the backgrounds above, this
        // starts with whole day checked, matching the default window of 0 to 1440.
        holeDayIV.setVisibility(View.VISIBLE);
        whiteDayIV.setVisibility(View.GONE);
        picTimeIV.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each row click gives one row the checked background and visible mark and resets the
        // other two, so exactly one of the three choices shows as selected.
        switch (v.getId()){
            case R.id.alarm_time_item_hole_day_r_layout:        //  全天
                holeDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_checked));
                whiteDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
                picTimeRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
                holeDayIV.setVisibility(View.VISIBLE);
                whiteDayIV.setVisibility(View.GONE);
                picTimeIV.setVisibility(View.GONE);
                startTimeMin = 0 ;
                // 24*60 = 1440 is the end of the day, so the window covers every minute.
                stopTimeMin = 24*60 ;
                break;
            case R.id.alarm_time_item_white_day_r_layout:      // 白天
                holeDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
                whiteDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_checked));
                picTimeRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
                holeDayIV.setVisibility(View.GONE);
                whiteDayIV.setVisibility(View.VISIBLE);
                picTimeIV.setVisibility(View.GONE);
                // 8*60 = 480 and 20*60 = 1200, so this choice arms from 08:00 to 20:00.
                startTimeMin = 8*60 ;
                stopTimeMin = 20*60 ;
                break;
            case R.id.alarm_time_item_pic_r_layout:            // 移动侦测时间段
                holeDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
                whiteDayRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_un_checked));
                picTimeRLayout.setBackground(getResources().getDrawable(R.drawable.bg_alarm_time_pic_checked));
                holeDayIV.setVisibility(View.GONE);
                whiteDayIV.setVisibility(View.GONE);
                picTimeIV.setVisibility(View.VISIBLE);
                // 弹出时间显示框
                final DoubleTimePicker doubleTimePicker = new DoubleTimePicker();
                // The row is marked as selected before any time is chosen; if the dialog is
                // dismissed without confirming, the window keeps its previous values while this
                // row shows as checked.
                doubleTimePicker.show(this);
                doubleTimePicker.setPickTimeConfirmListener(new DoubleTimePicker.OnPickTimeListener() {
                    @Override
                    public void onPickConfirm(int startHour, int startMin, int stopHour, int stopMin) {
                        Llog.debug("获取到的时间："+startHour+":"+startMin+" 至 "+stopHour+":"+stopMin);
                        String startHourStr ;
                        // Each of the four fields is padded to two digits, so 9:5 to 18:30 is
                        // shown as 09:05, the to-word, then 18:30.
                        if(startHour<10){
                            startHourStr = "0" + startHour;
                        }else{
                            startHourStr = String.valueOf(startHour) ;
                        }
                        String startMinStr ;
                        if(startMin<10){
                            startMinStr = "0" + startMin;
                        }else{
                            startMinStr = String.valueOf(startMin) ;
                        }
                        String stopHourStr ;
                        if(stopHour<10){
                            stopHourStr = "0" + stopHour;
                        }else{
                           stopHourStr = String.valueOf(stopHour) ;
                        }
                        String stopMinStr ;
                        if(stopMin<10){
                            stopMinStr  = "0" + stopMin;
                        }else{
                            stopMinStr = String.valueOf(stopMin) ;
                        }
                        String toStr = getResources().getString(R.string.device_setting_alarm_time_to_word);
                        picTimeTV.setText(startHourStr+":"+startMinStr+ toStr + stopHourStr+":"+stopMinStr);
                        // Converted back to minutes since midnight: 09:05 gives 545 and 18:30
                        // gives 1110.
                        startTimeMin = startHour*60+startMin ;
                        stopTimeMin = stopHour*60+stopMin ;
                    }

                    @Override
                    public void onDismiss() {
                        Llog.debug("移动侦测时间选择框 消失");
                    }
                });


                break;
            case R.id.alarm_time_next_btn:          // 下一步（确定）
                Llog.debug("设定的时间："+startTimeMin+" , "+stopTimeMin);
                // The click is acted on only when start is before stop; an equal or reversed range
                // such as 22:00 to 06:00 (1320 and 360) does nothing and shows no message.
                if(startTimeMin<stopTimeMin){
                    if(!isNeedPicArea){
                        // 不需要选择报警区域，直接开启移动侦测并设置报警时间
                        Llog.debug("移动侦测已开启，单独设置报警时间");
                        // The switch command and then the time command are sent in that order on
                        // the calling thread; only a successful time reply closes the page in the
                        // handler.
                        CameraManager.setDeviceMotionDetectStatus(viewDeviceJson, true, handler);
                        CameraManager.setDeviceMotionDetectTime(viewDeviceJson,startTimeMin,stopTimeMin,handler);

                    }else {
                        if (isFishDevice) {
                            Llog.debug("全景设备第一次开启移动侦测");
                            // 全景设备：先开启移动侦测，然后设置报警时间
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Llog.debug("打开报警开关");
                                    // These are the same two commands as in the branch above, but
                                    // sent from a worker thread; their replies still arrive on
                                    // handler, which runs on the main thread it was created on.
                                    CameraManager.setDeviceMotionDetectStatus(viewDeviceJson, true, handler);
                                    Llog.debug("继续设置报警时间");
                                    CameraManager.setDeviceMotionDetectTime(viewDeviceJson, startTimeMin, stopTimeMin, handler);
                                }
                            }).start();

                        }else{
                            Llog.debug("移动侦测 未开启，需要同时设置 报警时间、报警区域、并开启移动侦测功能");
                            // The chosen window is handed to SettingAlarmAreaActivity together
                            // with the device, and this page finishes so that back navigation
                            // skips it.
                            SettingAlarmAreaActivity.jump(AtyAlarmTimePic.this,viewDeviceJson, startTimeMin, stopTimeMin);
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 设备操作结果回调，设置报警时间成功（cmdCode 9）后关闭页面
     */
    private Handler handler = new Handler(){
        // Replies to both commands arrive here. A failure of either one shows a toast but keeps
        // the page open, and a successful switch reply is only logged, so the page finishes solely
        // on a successful time reply.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceRspModel rspModel = (DeviceRspModel) msg.obj;
            // A message that carries no DeviceRspModel is only logged, and the page stays open.
            if(rspModel == null) {
                Llog.debug("操作失败，没有返回消息");
            } else if (!rspModel.isSuccess()) {
                Llog.waring("操作设备失败，cmdCode："+rspModel.getCmdCode());
                TipToast.show(AtyAlarmTimePic.this, getString(R.string.device_setting_alarm_tip_operate_failed));

            } else {
                Llog.debug("操作设备成功， cmdCode："+rspModel.getCmdCode());
                if (rspModel.getCmdCode() == DeviceCmdConst.SET_MOTION_DETECT_TIME) {
                    Llog.debug("全部操作完成");
                    finish();
                }

            }

        }
    };



}
