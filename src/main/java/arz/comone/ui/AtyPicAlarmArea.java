/*
 * Shows a device snapshot full-screen in landscape, lets the user drag out an alarm rectangle on
 * it, and sends that region to the camera while a circular progress animation runs. jump passes
 * the device, the image path and an optional armed window. When either minute value is nonzero,
 * confirming sends time, then area, then the motion-detect switch, each started from deviceHandler
 * once the previous reply succeeds; otherwise only the area is sent. A background thread advances
 * the progress through the shared fields progress, progressStep, isLimit and isShowProgress.
 * Success lifts the cap so progress reaches 100 and successHandler shows the finished layout,
 * while any failure shows a toast and closes the page.
 */
package arz.comone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;
import arz.comone.widget.CycleProgressView;
import arz.comone.widget.DragScaleView;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AtyPicAlarmArea extends Activity implements View.OnClickListener{

    /**
     * Extra keys shared by jump and onCreate; the device itself travels under the literal
     * "SELECT_ITEM".
     */
    private static final String PIC_PATH = "pic_path";            // 图片地址key
    private static final String START_TIME_MIN_KEY = "startTimeMin";      // 设置全景设备移动侦测开始布防时间分钟key
    private static final String STOP_TIME_MIN_KEY = "stopTimeMin";      // 设置全景设备移动侦测结束布防时间分钟key


    ViewDeviceJson viewDeviceJson;
    String picPath;

    ImageView imageView;

    /**
     * Holds the image and the drag view, and is hidden once setting starts.
     */
    RelativeLayout picAreaRLayout ;

    /**
     * Supplies the corners x1, y1, x2, y2 that are sent as the alarm area; they are read again at
     * the moment the area command is sent, including after the time reply.
     */
    DragScaleView picAreaView;

    /**
     * 确定选择区域 按钮
     */
    Button picConfirmBtn;
    /**
     * 结束设置按钮
     */
    Button finishConfirmBtn;
    /**
     * 正在设置提示布局
     */
    LinearLayout tipSettingLayout;
    /**
     * 设置成功布局
     */
    LinearLayout tipFinishLayout;
    /**
     * 设置中进度
     */
    CycleProgressView tipSettingCycleProgress;

    // 全景设备移动侦测开始布防时间分钟标志
    private int startTimeMin;
    // 全景设备移动侦测结束布防时间分钟标志
    private int stopTimeMin ;

    /**
     * Passing 0 for both minute values selects the area-only path; any nonzero value makes the
     * confirm click send time, area and switch in sequence.
     */
    public static void jump(Context context, ViewDeviceJson viewDeviceJson,String path,int startTimeMin,int stopTimeMin) {
        Intent intent = new Intent();
        intent.setClass(context, AtyPicAlarmArea.class);

        intent.putExtra("SELECT_ITEM", viewDeviceJson);
        intent.putExtra(PIC_PATH, path);                    // 图片地址
        intent.putExtra(START_TIME_MIN_KEY,startTimeMin); // 需要全景设备开启移动侦测，然后再设置报警时间
        intent.putExtra(STOP_TIME_MIN_KEY,stopTimeMin);   // 需要全景设备开启移动侦测，然后再设置报警时间
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The window feature, flags and orientation are set above before this call, because
        // requestWindowFeature must come before setContentView.
        setContentView(R.layout.device_setting_pic_alarm_area_aty);


        Intent intent = getIntent();
        viewDeviceJson = (ViewDeviceJson) intent.getSerializableExtra("SELECT_ITEM");
        picPath = intent.getStringExtra(PIC_PATH);
        // Missing extras default to 0, which leads to the area-only path.
        startTimeMin = intent.getIntExtra(START_TIME_MIN_KEY,0);
        stopTimeMin = intent.getIntExtra(STOP_TIME_MIN_KEY,0);


        imageView = (ImageView) findViewById(R.id.pic_alarm_area_iv);
        // Both caches are bypassed, so the file at picPath is decoded anew on every load rather
        // than served from an earlier copy.
        Glide.with(this).load(picPath).asBitmap().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

        picAreaRLayout = (RelativeLayout) findViewById(R.id.pic_alarm_area_r_layout);
        picAreaView = (DragScaleView) findViewById(R.id.pic_alarm_area_view);

        tipSettingLayout = (LinearLayout) findViewById(R.id.setting_alarm_area_l_layout);
        tipSettingCycleProgress = (CycleProgressView) findViewById(R.id.setting_alarm_area_cycle_progress);
        tipFinishLayout = (LinearLayout) findViewById(R.id.set_alarm_area_success_l_layout);

        /**
         * 得到按钮事件
         */
        picConfirmBtn = (Button) findViewById(R.id.pic_alarm_area_confirm_btn);
        finishConfirmBtn = (Button) findViewById(R.id.finish_set_alarm_area_btn);

        picConfirmBtn.setOnClickListener(AtyPicAlarmArea.this);
        finishConfirmBtn.setOnClickListener(AtyPicAlarmArea.this);

    }

    @Override
    protected void onDestroy() {
        // Makes the progress loop stop at its next check, so the thread does not keep updating
        // views after the page is gone.
        isShowProgress = false ;
        super.onDestroy();
    }

    // 是否设置完成时间、报警区域、并已开启移动侦测功能。
    private boolean isSetAll = false ;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pic_alarm_area_confirm_btn:           // 确定所选区域
                Llog.debug("确定所选区域， " + picAreaView.toString());
                // These values are only logged; the commands below read the view again when they
                // are sent.
                int x1 = picAreaView.getX1() ;
                int y1 = picAreaView.getY1() ;
                int x2 = picAreaView.getX2() ;
                int y2 = picAreaView.getY2() ;
                Llog.debug("转换后坐标区域 ,x1:"+x1+" ,y1:"+y1+" ,x2:"+x2+" ,y2:"+y2);

                // The area panel is swapped for the progress layout and the progress thread starts
                // before any command is sent.
                showProgress();
                // 设置图片报警区域
                if(startTimeMin != 0 || stopTimeMin != 0){
                    // Once set, isSetAll stays true for the life of the page, and every later step
                    // in deviceHandler branches on it.
                    isSetAll = true;
                }

                if(isSetAll){
                    // 如果移动侦测未开启， 需要先设置布防时间，然后再设置报警区域，最后再开启移动侦测功能。
                    CameraManager.setDeviceMotionDetectTime(viewDeviceJson, startTimeMin, stopTimeMin, deviceHandler);
                }else{
                    CameraManager.setDeviceMotionDetectArea(viewDeviceJson,picAreaView.getX1(),
                            picAreaView.getY1(),picAreaView.getX2(),picAreaView.getY2(),deviceHandler);
                }



                break;
            case R.id.finish_set_alarm_area_btn:            // 结束设置
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 设备操作结果回调
     * cmdCode:8 开启全景设备移动侦测
     * cmdCode:9 设置全景设备移动侦测时间
     * cmdCode:10 设置图片标记的报警侦测区域 x1,y1,x2,y2
     */
    private Handler deviceHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DeviceRspModel rspModel = (DeviceRspModel) msg.obj;
            if (rspModel.isSuccess()) { // 成功
                Llog.debug("操作设备成功， cmdCode："+rspModel.getCmdCode());
                // On the full path, a time reply sends the area, an area reply sends the switch,
                // and a switch reply ends the progress; on the area-only path the area reply ends
                // it, and a switch reply is ignored.
                switch (rspModel.getCmdCode()){
                    case DeviceCmdConst.SET_MOTION_DETECTION:
                        Llog.debug("开启移动侦测成功");
                        if(isSetAll){
                            successThenDismissProgress();
                        }
                        break;
                    case DeviceCmdConst.SET_MOTION_DETECT_TIME:
                        Llog.debug("设置移动侦测时间成功");
                        if(isSetAll){
                            // 设置 区域位置坐标点
                            CameraManager.setDeviceMotionDetectArea(viewDeviceJson,picAreaView.getX1(),
                                    picAreaView.getY1(),picAreaView.getX2(),picAreaView.getY2(),deviceHandler);
                        }
                        break;
                    case DeviceCmdConst.SET_MOTION_DETECT_AREA:
                        Llog.debug("移动侦测区域设置成功");
                        if(isSetAll){
                            CameraManager.setDeviceMotionDetectStatus(viewDeviceJson, true, deviceHandler);
                        }else{
                            successThenDismissProgress();
                        }
                        break;
                    default:
                        Llog.waring("未知 信息返回");
                        break;
                }
            }else{
                // 失败
                Llog.waring("操作设备失败，cmdCode："+rspModel.getCmdCode());
                // Every failure stops the progress loop, then the toast is shown and the page
                // closes, whichever command failed.
                switch (rspModel.getCmdCode()){
                    case DeviceCmdConst.SET_MOTION_DETECT_AREA:
                        Llog.waring("设置移动侦测区域失败");
                        // Clearing this ends the progress loop at its current value. The thread
                        // then posts nothing, since progress did not reach 100.
                        isShowProgress = false ;
                        break;
                    default:
                        isShowProgress = false ;
                        break;
                }
                TipToast.show(AtyPicAlarmArea.this, getString(R.string.device_setting_alarm_tip_operate_failed));
                finish();
            }
        }
    };



    /**
     * 正在设置，并显示进度条
     * 进度每 50ms 增长一次，操作成功前最多走到 limitProgress，成功后再走到 100
     */
    private int progress ;      // 进度
    /**
     * Amount added on each 50 ms tick: 1 while waiting for replies, raised to 2 or 3 once
     * everything has succeeded.
     */
    private int progressStep = 1;        // 进度条增长步进
    private volatile boolean isShowProgress = true ;  // 显示进度条
    /**
     * While this is true, progress is held at limitProgress; only successThenDismissProgress
     * clears it.
     */
    private boolean isLimit = true ;         // 是否达到中止点再暂停，或者到百分百
    /**
     * At step 1 and 50 ms per tick, the cap of 88 is reached after 88 ticks, about 4.4 s, and the
     * ring then waits there for the reply.
     */
    private int limitProgress = 88; // 进度到达一定位置后，减慢设置进度变化速度，方便判断返回结果
    private void showProgress(){
        picAreaRLayout.setVisibility(View.GONE);
        tipSettingLayout.setVisibility(View.VISIBLE);
        progressThread.start();
    }

    /**
     * 成功完成操作
     */
    private void successThenDismissProgress(){
        // Below the cap the ring speeds up to 2 per tick; at the cap it uses 3, so from 88 it
        // takes four ticks (91, 94, 97, 100) to finish.
        if(progress < limitProgress){
            // 加快进度并取消限制点，让进度走到 100
            progressStep = 2;
        }else {
            progressStep = 3;
        }
        // Lifting the cap lets the loop reach 100, clamp there, stop and post to successHandler.
        isLimit = false ;

    }

    Thread progressThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while(isShowProgress){
                progress = progress + progressStep ;
                if(isLimit){
                    if(progress > limitProgress){
                        progress = limitProgress ;
                    }
                }
                // Overshoot is clamped: from 99 with step 3 the value 102 becomes 100, and the
                // loop ends.
                if(progress >= 100){
                    progress = 100 ;
                    isShowProgress = false ;
                }
                tipSettingCycleProgress.setProgress(progress);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // This is sent only when the loop ended by reaching 100.
            if(progress >= 100){
                // The layouts are switched through a main-thread handler because Android views may
                // only be changed on the UI thread.
                successHandler.sendEmptyMessage(3322);
            }
        }
    });

    /**
     * Created as a field, so it is bound to the main thread's looper; any message whose what is
     * not 3322 is only logged.
     */
    private Handler successHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Llog.debug("如果消息是3322 ， 那就说明操作成功了。");
            if(msg.what == 3322){
                // 进度条结束后显示完成布局
                tipSettingLayout.setVisibility(View.GONE);
                tipFinishLayout.setVisibility(View.VISIBLE);
            }
        }
    };

}
