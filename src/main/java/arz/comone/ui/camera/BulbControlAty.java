/*
 * Controls a bulb device over the P2P channel. Tabs switch between a brightness panel and a
 * delayed-off panel. The light control view sends brightness, color temperature and on/off
 * changes, and the timer view sends an off delay in seconds. On creation the activity asks for the
 * device status, and the reply, delivered through the Handler, seeds both views with the current
 * values. All commands share that Handler, but only the status and delay replies are examined.
 */
package arz.comone.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import arz.comone.base.BaseCompatActivity;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.DeviceStatusBean;
import arz.comone.utils.Llog;
import arz.comone.widget.BulbLightCtrlView;
import arz.comone.widget.BulbTimerView;

import cn.fuego.uush.R;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class BulbControlAty extends BaseCompatActivity {
    private CommonTabLayout tabLayout;
    /**
     * onTabSelect hides all three panels and then shows the one for the selected position.
     */
    private View lightLayout, delayLayout, sceneLayout;
    private TextView bulbLightParamTV;
    private BulbLightCtrlView bulbLightCtrlView;
    private BulbTimerView bulbTimerView;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ViewDeviceJson viewDeviceJson;
    /**
     * -1 means no value has arrived yet; refreshLightInfoTV leaves out any part that is still
     * negative.
     */
    private float mLightPercent = -1, mColorTempPercent = -1;

    private Handler p2pMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, whatever its command, ends the busy state before it is handled.
            DeviceRspModel p2pMsgRsp = (DeviceRspModel) msg.obj;
            busyFinish();
            dealP2PMsg(p2pMsgRsp);
        }
    };

    public static void jump(Context context, ViewDeviceJson viewDeviceJson) {
        Intent intent = new Intent();
        intent.setClass(context, BulbControlAty.class);
        intent.putExtra("device", viewDeviceJson);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("device");
        activityRes.setAvtivityView(R.layout.device_bulb_control_aty);
        // The title is taken from the device, so the "device" extra must be present in the intent.
        activityRes.setName(viewDeviceJson.getDevice_name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightLayout = findViewById(R.id.light_layout);
        delayLayout = findViewById(R.id.delay_layout);
        sceneLayout = findViewById(R.id.scene_layout);

        // The light panel is visible from the start, matching tab 0, which is selected initially.
        lightLayout.setVisibility(View.VISIBLE);

        tabLayout = (CommonTabLayout) findViewById(R.id.bulb_control_tab_layout);

        // Two tabs with no icons; positions 0 and 1 match the cases in onTabSelect.
        mTabEntities.add(new BulbTabEntity(getString(R.string.device_bulb_tab_name_brightness), 0, 0));
        mTabEntities.add(new BulbTabEntity(getString(R.string.device_bulb_tab_name_delay), 0, 0));

        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Llog.info("选择tab标签了:" + position);
                lightLayout.setVisibility(View.GONE);
                sceneLayout.setVisibility(View.GONE);
                delayLayout.setVisibility(View.GONE);
                // The default branch covers position 0 and any position without its own case.
                switch (position) {
                    default:
                        lightLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        delayLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        sceneLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        bulbLightParamTV = (TextView) findViewById(R.id.bulb_light_param_tv);

        bulbLightCtrlView = (BulbLightCtrlView) findViewById(R.id.bulb_light_ctrl_view);
        bulbLightCtrlView.setOnBulbChangeListener(new BulbLightCtrlView.OnBulbChangeListener() {
            @Override
            public void onLightChanged(float lightPercent, boolean isPick) {
                // The label updates on every change, but a command is sent only when isPick is
                // true. The cast truncates, so 57.8 is sent as 57.
                mLightPercent = lightPercent;
                refreshLightInfoTV();
                if (isPick) {
                    CameraManager.setBulbLight(viewDeviceJson, (int) mLightPercent, p2pMsgHandler);
                }
            }

            @Override
            public void onColorTempChanged(float colorTempPercent, boolean isPick) {
                mColorTempPercent = colorTempPercent;
                refreshLightInfoTV();
                if (isPick) {
                    CameraManager.setBulbColorTemp(viewDeviceJson, (int) mColorTempPercent, p2pMsgHandler);
                }
            }

            @Override
            public void onStateChanged(boolean isOpen, boolean isFromUser) {
                // State changes not flagged as coming from the user are not sent to the device.
                if (isFromUser) {
                    CameraManager.setBulbStatus(viewDeviceJson, isOpen, p2pMsgHandler);
                }
            }
        });

        bulbTimerView = (BulbTimerView) findViewById(R.id.bulb_timer_view);
        bulbTimerView.setMaxRounds(6);
        bulbTimerView.setTimerSelectedListener(new BulbTimerView.TimerSelectedListener() {
            @Override
            public void onTimeMillsSelected(long mills) {
                Llog.info("选择了延时关闭时间毫秒: " + mills);
                // Converts milliseconds to whole seconds with integer division: 90500 ms is sent
                // as 90 s.
                CameraManager.setBulbOffDelaySecs(viewDeviceJson, (int) (mills / 1000), p2pMsgHandler);
            }
        });

        // Sent last, after every view is set up, so the status reply has targets to fill.
        CameraManager.getIPCStatus(viewDeviceJson, p2pMsgHandler);
    }

    private void refreshLightInfoTV() {
        if (mLightPercent >= 0) {
            // mLightPercent is a float, so the format string in this resource must accept a float.
            String lightStatusStr = String.format(getString(R.string.device_bulb_brightness_status), mLightPercent);
            bulbLightParamTV.setText(lightStatusStr);
        } else {
            bulbLightParamTV.setText("");
        }

        // The separator appears only when both values are known. Brightness 40 with color
        // temperature still -1 shows the brightness text alone.
        if (mLightPercent >= 0 && mColorTempPercent >= 0) {
            bulbLightParamTV.append(", ");
        }

        if (mColorTempPercent >= 0) {
            String colorTempStatusStr = String.format(getString(R.string.device_bulb_colortemp_status), mColorTempPercent);
            bulbLightParamTV.append(colorTempStatusStr);
        }
    }

    /**
     * 处理P2P消息
     *
     * @param p2pMsgRsp
     */
    private void dealP2PMsg(DeviceRspModel p2pMsgRsp) {
        if (p2pMsgRsp == null) {
            Llog.waring("msg的obj为null，应该是失败了。");
        } else {
            final int cmdCode = p2pMsgRsp.getCmdCode();
            boolean isSuccess = p2pMsgRsp.isSuccess();
            Llog.info("P2PCry透明通道返回信息, cmdCode: " + cmdCode + "; isSuccess:" + isSuccess);
            switch (cmdCode) {
                case DeviceCmdConst.GET_IPC_STATUS: // 获取设备状态
                    if (isSuccess) {
                        // obj is cast to DeviceStatusBean only when the request succeeded.
                        DeviceStatusBean settingStatusModel = (DeviceStatusBean) p2pMsgRsp.getObj();
                        Llog.info("获取设备状态参数， 返回 settingStatusModel：" + settingStatusModel.toString());
                        int bulbState = settingStatusModel.getBulbState();
                        int bulbLightPercent = settingStatusModel.getLightValue();
                        int bulbColorTempPercent = settingStatusModel.getColorTempValue();
                        // A state of -1 means the device has no bulb switch, so the light view
                        // keeps its defaults. A state of 1 means on; any other value means off.
                        if (bulbState == -1) {
                            Llog.info("设备不支持灯泡开关");
                        } else {
                            bulbLightCtrlView.setInitValue(bulbLightPercent, bulbColorTempPercent, bulbState == 1 ? true : false);
                        }
                        long mills = settingStatusModel.getBulbOffDelay();
                        // The device reports the delay in seconds, and the timer view takes
                        // milliseconds: 90 becomes 90000, the reverse of the conversion in
                        // onTimeMillsSelected.
                        bulbTimerView.setInitValue(mills * 1000);
                    }
                    break;
                // The result of setting the delay is only logged; the user sees no feedback.
                case DeviceCmdConst.SET_BULB_OFF_DELAY: // 设置延时关闭
                    if (isSuccess) {
                        Llog.info("设置延时关闭操作  成功");
                    } else {
                        Llog.info("设置延时关闭操作  失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
