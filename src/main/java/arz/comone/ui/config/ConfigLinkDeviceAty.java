/*
 * Drives the screen that puts a device on Wi-Fi and binds it to the cached user, or changes its
 * Wi-Fi when isBindType is false. onCreate starts a DeviceSearcher, whose stage messages come back
 * through refreshUIHandler, and prepares three channels that carry the ssid, psw, randomChar,
 * zoneStr and bind flag: a SmartConfiger broadcast, a VoiceConfiger sound and a QR code, one shown
 * at a time by radio buttons. When the user confirms the device's red light, a one-second timer
 * starts and the server is polled with an MD5 digest of those same fields, while a device id from
 * the searcher triggers a bind by id instead. The first decisive reply from either request sets
 * isConfigSuccess, stops the timer, the senders, the searcher and TCPLinker, and then opens the
 * rename screen or a result dialog. If about 180 s pass with no stage message, the timer posts a
 * timeout result, and onDestroy tears everything down.
 */
package arz.comone.ui.config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.AudioPlayUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.QRCodeCreator;
import arz.comone.utils.StrUtil;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.CheckBoxPro;
import arz.comone.widget.CircleProgressButton;

import cn.fuego.uush.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.zxing.WriterException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the VoiceConfigListener for its own VoiceConfiger, and as the one check listener for
 * the three channel radio buttons and the smart-config toggle, which it tells apart by view id.
 */
public class ConfigLinkDeviceAty extends BaseActivtiy implements VoiceConfigListener, CompoundButton.OnCheckedChangeListener {

    private TextView linkStatusTV;
    private CircleProgressButton voiceProgressBtn;
    private ImageView smartConfigAnimIV;
    private CheckBoxPro smartConfigCB;
    /**
     * Frame animation of smartConfigAnimIV; it runs only while smartConfigCB is checked.
     */
    private AnimationDrawable smartConfigAnimDrawable;

    private View smartLayout;
    private View voiceLayout;
    private View qrLayout;

    public SmartConfiger smartConfiger;
    public VoiceConfiger voiceConfiger;
    /**
     * Set to null in onDestroy; refreshUIHandler and the MD5 reply check it to tell whether the
     * screen is still alive.
     */
    public DeviceSearcher deviceSearcher;

    private String ssid;
    private String psw;
    /**
     * Made once per screen and handed to the digest, the QR text and both senders, so every
     * channel and the server request carry the same value.
     */
    private String randomChar;
    private String zoneStr;
    private String configMD5Str;
    private int configType; // 1 wifi device, 3 wired device
    /**
     * These three are only passed to SmartConfiger and logged; the short jump overload sends 0 for
     * all of them.
     */
    long packageMills;
    long totalMills;
    int repeatTime;
    private Timer timer;
    /**
     * Milliseconds counted by the timer task, read and written only under this activity's monitor;
     * resetTimeSpend puts it back to 0 on each stage message, so each stage gets its own 180 s
     * window.
     */
    private int timeSpendMills = 0;
    /**
     * Last stage reached through refreshUIHandler, starting at 4661; showConfigResult uses it to
     * choose the tip for a timeout.
     */
    public int configStatus = 4661;
    private View tipRedLightLayout;
    private DialogUUCommon tipQuit;
    private LottieAnimationView animationView;
    /**
     * Shared by bindNewDeviceViaID and bindNewDeviceViaMD5: once either sets it, both ignore
     * further replies and the MD5 polling stops rescheduling.
     */
    private boolean isConfigSuccess = false;
    boolean isBindType;

    /**
     * Built while the activity is constructed on the main thread, so dealMsg runs there; messages
     * are dropped once onDestroy has set deviceSearcher to null.
     */
    private Handler refreshUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (deviceSearcher != null) {
                dealMsg(msg);
            }
        }
    };
    /**
     * Keeps its value between calls of showConfigResult; a non-empty value is what makes that
     * method stop the senders and show a dialog.
     */
    private String configResultTipStr = null;
    private String configIDStr;


    /**
     * Starts the screen with 0 for the three smart-config timing values.
     */
    public static void jump(Activity activity, String ssid, String psw, boolean isBindType, int configType) {
        jump(activity, ssid, psw, isBindType, configType, 0, 0, 0);
    }

    /**
     * Every argument travels as an Intent extra under the keys that initRes reads back, with
     * defaults of true for is_bind_type, 1 for config_type and 0 for the timing values.
     */
    public static void jump(Activity activity, String ssid, String psw, boolean isBindType, int configType,
                            long packageMills, long totalMills, int repeatTime) {

        Intent intent = new Intent();
        intent.setClass(activity, ConfigLinkDeviceAty.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("psw", psw);
        intent.putExtra("is_bind_type", isBindType);
        intent.putExtra("config_type", configType);
        intent.putExtra("package_interval", packageMills);
        intent.putExtra("total_interval", totalMills);
        intent.putExtra("repeat_time", repeatTime);
        activity.startActivity(intent);
    }


    /**
     * Registers three button ids with activityRes and reads the launch values; onCreate builds the
     * searcher and senders from the zoneStr, randomChar and isBindType set here.
     */
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.config_link_device);
        activityRes.setName(getString(R.string.config_link_device_title_prepare));

        activityRes.getButtonIDList().add(R.id.config_link_device_prepare_tip_un_saw_red_light_tv);
        activityRes.getButtonIDList().add(R.id.config_link_device_prepare_confirm_saw_red_light_btn);
        activityRes.getButtonIDList().add(R.id.config_link_device_voice_progress_btn);

        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        psw = intent.getStringExtra("psw");
        randomChar = ConfigUtil.createRandomChar(1);
        zoneStr = String.valueOf(ConfigUtil.getComOneTimeZone());
        isBindType = intent.getBooleanExtra("is_bind_type", true);
        // The digest input is ssid, psw, randomChar, zoneStr and then 1 or 0 for isBindType,
        // joined with no separator; bindNewDeviceViaMD5 sends it, and the QR text in onCreate
        // holds the same fields in the same order.
        configMD5Str = StrUtil.md5L32(ssid + psw + randomChar + zoneStr + String.valueOf(isBindType ? 1 : 0));
        Llog.info("ssid: " + ssid + ", randomChar : " + randomChar + ", zoneStr: " + zoneStr + ", configMD5Str: " + configMD5Str);

        configType = intent.getIntExtra("config_type", 1);
        packageMills = intent.getLongExtra("package_interval", 0);
        totalMills = intent.getLongExtra("total_interval", 0);
        repeatTime = intent.getIntExtra("repeat_time", 0);
        Llog.info("*** smartConfig 调试参数，  包间隔：%1$d 毫秒； 总间隔：%2$d 毫秒； 循环次数：%3$d 次", packageMills, totalMills, repeatTime);


    }

    /**
     * Every stage message except 4664 restarts the 180 s window through resetTimeSpend. For
     * example, a 4662 that arrives at 170 s sets the count back to 0, so the timeout comes about
     * 180 s later instead of 10 s later.
     */
    private void dealMsg(Message msg) {
        switch (msg.what) {
            case 4662:
                resetTimeSpend();
                linkStatusTV.setText(R.string.config_link_device_status_registering);
                configStatus = 4662;
                // On 4662 the searcher opens its TCP connection; on 4663 it stops searching
                // instead.
                deviceSearcher.createTCPConnect();
                break;
            case 4663:
                resetTimeSpend();
                linkStatusTV.setText(R.string.config_link_device_status_binding);
                configStatus = 4663;
                deviceSearcher.stopSearchDevice();
                break;
            case 4664:
                showConfigResult((String) msg.obj);
                break;
            case 4665:
                resetTimeSpend();
                // Kept in configIDStr because bindNewDeviceViaID sends it and, on success in bind
                // mode, puts it on the device passed to the rename screen.
                configIDStr = (String)msg.obj;
                Llog.error("返回设备id, app需要主动绑定："+configIDStr);
                bindNewDeviceViaID();
                break;
        }

    }

    /**
     * Maps a result text from the searcher or the timer to a tip. Only the two successful texts
     * count as success. For the timeout text the tip depends on configStatus: a timeout at 4663
     * gives the bind-failed tip, and one at 4661 or 4662 gives the register-failed tip.
     */
    private void showConfigResult(String result) {
        switch (result) {
            case "create device faild":
                configResultTipStr = getString(R.string.config_link_device_tip_result_register_failed_retry);
                break;
            case "bind device faild":
                configResultTipStr = getString(R.string.config_link_device_tip_result_bind_failed);
                break;
            case "rebind device":
                configResultTipStr = getString(R.string.config_link_device_tip_result_already_binded);
                break;
            case "modify device faild":
                configResultTipStr = getString(R.string.config_link_device_tip_result_chage_wifi_failed_retry);
                break;
            case "bind device successful":
                configResultTipStr = getString(R.string.config_link_device_tip_result_bind_success);
                break;
            case "modify device successful":
                configResultTipStr = getString(R.string.config_link_device_tip_result_change_wifi_success);
                break;
        }

        boolean isSuccess = false;
        if (result.equals("bind device successful") || result.equals("modify device successful")) {
            isSuccess = true;
        } else if (result.equals("config device result timeout")
                || result.equals("create device faild")
                || result.equals("bind device faild")
                || result.equals("rebind device")
                || result.equals("modify device faild")) {
            isSuccess = false;
        }

        if (!isSuccess && result.equals("config device result timeout")) {
            switch (configStatus) {
                case 4661:
                case 4662:
                    configResultTipStr = getString(R.string.config_link_device_tip_result_register_failed_retry);

                    break;
                case 4663:
                    configResultTipStr = getString(R.string.config_link_device_tip_result_bind_failed);

                    break;
            }

        }

        Llog.waring("操作结果：" + configResultTipStr);

        // A result text not handled above leaves configResultTipStr as it was, so if no tip was
        // set before, nothing is stopped and no dialog opens.
        if (!TextUtils.isEmpty(configResultTipStr)) {
            smartConfiger.stopSmartConfig();
            voiceConfiger.stopSendVoiceMsg();
            stopConfigTimer();

            switch (configStatus) {
                default:
                    showResultTip(isSuccess, configResultTipStr);
                    break;
            }
        }
    }

    /**
     * On the success dialog, confirm fetches the newest bound device when isBindType is true;
     * otherwise it opens MainContainerAty with Camera2Fragment and finishes. Both buttons on the
     * failure dialog finish the screen.
     */
    private void showResultTip(boolean isSuccess, String content) {
        if (isSuccess) {
            Llog.debug("绑定成功");
            new DialogUUCommon(this).showSuccessConfirm(content, new DialogUUCommon.OnDialogPickListener() {
                @Override
                public void onConfirm(View view) {
                    if (isSuccess && isBindType) {
                        getNewBindDeviceInfo();
                    } else {
                        MainContainerAty.jump(ConfigLinkDeviceAty.this, Camera2Fragment.class, 1);
                        finish();
                    }
                }

                @Override
                public void onCancel(View view) {

                }
            });
        } else {
            Llog.debug("绑定失败");
            new DialogUUCommon(this).showFailConfirm(content, new DialogUUCommon.OnDialogPickListener() {
                @Override
                public void onConfirm(View view) {
                    ConfigLinkDeviceAty.this.finish();
                }

                @Override
                public void onCancel(View view) {
                    ConfigLinkDeviceAty.this.finish();
                }
            });
        }
    }


    /**
     * The device search starts here, before the user confirms the red light, so stage messages can
     * already arrive while the prepare tip is showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animationView = findViewById(R.id.config_linking_animation_view);
        linkStatusTV = findViewById(R.id.config_link_device_status_tv);
        tipRedLightLayout = findViewById(R.id.config_link_device_prepare_tip_red_light_l_layout);
        tipRedLightLayout.setVisibility(View.VISIBLE);

        voiceProgressBtn = findViewById(R.id.config_link_device_voice_progress_btn);

        smartConfigAnimIV = findViewById(R.id.config_link_device_smartconfig_anim_iv);
        smartConfigAnimIV.setImageResource(R.drawable.config_link_smartconfig_anim);
        smartConfigAnimDrawable = (AnimationDrawable) smartConfigAnimIV.getDrawable();
        // Kept stopped until the smart-config toggle is checked in onCheckedChanged.
        smartConfigAnimDrawable.stop();

        smartConfigCB = findViewById(R.id.config_link_device_smartconfig_btn);
        smartConfigCB.setOnCheckedChangeListener(this);

        // The searcher reports its stages to refreshUIHandler, which passes them on to dealMsg.
        deviceSearcher = new DeviceSearcher(isBindType, zoneStr, refreshUIHandler);
        deviceSearcher.startSearchDevice();

        smartConfiger = new SmartConfiger(ssid, psw, randomChar, zoneStr, isBindType, packageMills, totalMills, repeatTime);
        // Passing this as the listener routes VoiceConfiger's progress, finish and time-out
        // callbacks back to this screen.
        voiceConfiger = new VoiceConfiger(ssid, psw, randomChar, zoneStr, isBindType, 1, this);

        ImageView qrCodeIV = findViewById(R.id.config_link_device_qr_code_iv);
        //二维码格式 ssid+"%&$^#!"+psw+"%&$^#!"+randomChar+"%&$^#!"+zoneStr+"%&$^#!"+bindTypeStr+"%&$^#!"
        String qrCodeContent = ssid + "%&$^#!" + psw + "%&$^#!" + randomChar + "%&$^#!" + zoneStr + "%&$^#!" + String.valueOf(isBindType ? 1 : 0) + "%&$^#!";
        try {
            Bitmap bitmap = QRCodeCreator.create(qrCodeContent);
            qrCodeIV.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        AudioPlayUtil.getInstance().playAudio(ConfigLinkDeviceAty.this, R.raw.config_2_audio_tip_prepare_device);

        smartLayout = findViewById(R.id.config_link_device_smartconfig_layout);
        voiceLayout = findViewById(R.id.config_link_device_voice_layout);
        qrLayout = findViewById(R.id.config_link_device_qr_layout);

        RadioButton smartRB = findViewById(R.id.config_link_device_via_smart_rb);
        RadioButton voiceRB = findViewById(R.id.config_link_device_via_voice_rb);
        RadioButton qrRB = findViewById(R.id.config_link_device_via_qr_rb);

        smartRB.setOnCheckedChangeListener(this);
        voiceRB.setOnCheckedChangeListener(this);
        qrRB.setOnCheckedChangeListener(this);

        // When this changes the button's state, onCheckedChanged makes qrLayout visible, so the QR
        // channel is the one shown first.
        qrRB.setChecked(true);
    }

    /**
     * Hiding a channel also stops it. Unchecking the smart radio unchecks smartConfigCB, and that
     * call comes back here under the checkbox id to stop smart config and its animation.
     * Unchecking the voice radio stops the sound, while the QR channel needs no stop because it is
     * only an image.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int compoundBtnId = compoundButton.getId();

        if (compoundBtnId == R.id.config_link_device_via_smart_rb) {
            smartLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked) {
                smartConfigCB.setChecked(false);
            }
        } else if (compoundBtnId == R.id.config_link_device_via_voice_rb) {
            voiceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked) {
                stopSendVoice();
            }
        } else if (compoundBtnId == R.id.config_link_device_via_qr_rb) {
            qrLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (compoundBtnId == R.id.config_link_device_smartconfig_btn) {
            if (isChecked) {
                startSmartConfig();
                smartConfigAnimDrawable.start();
            } else {
                stopSmartConfig();
                smartConfigAnimDrawable.stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.config_link_device_prepare_tip_un_saw_red_light_tv) {
            ConfigTipDialog dialog = new ConfigTipDialog(ConfigLinkDeviceAty.this,
                    this.getResources().getString(R.string.config_link_device_prepare_un_saw_red_light),
                    R.layout.config_link_device_tip_dialog_un_saw_red_light);
            dialog.show();
        } else if (viewId == R.id.config_link_device_prepare_confirm_saw_red_light_btn) {
            // Confirming the red light starts the attempt: the title switches, the prepare tip
            // hides and an audio cue plays for configType 1 or 3, while any other value plays
            // none.
            activityRes.setName(getString(R.string.config_link_device_title_linking));
            initTitle();

            tipRedLightLayout.setVisibility(View.GONE);

            if (configType == 3) {
                AudioPlayUtil.getInstance().playAudio(ConfigLinkDeviceAty.this, R.raw.config_3_audio_tip_configuring_wired_device);
            } else if (configType == 1) {
                AudioPlayUtil.getInstance().playAudio(ConfigLinkDeviceAty.this, R.raw.config_5_audio_tip_configuring_wifi_device);
            }

            // The timer has to start before the first poll, because the MD5 retry reschedules only
            // while timer is not null.
            startConfigTimer();

            bindNewDeviceViaMD5();

        } else if (viewId == R.id.config_link_device_voice_progress_btn) {
            // The voice button toggles according to VoiceConfiger's own sending state.
            if (voiceConfiger.isSending()) {
                stopSendVoice();
            } else {
                startSendVoice();
            }
        }
    }

    private void startSmartConfig() {
        smartConfiger.startSmartConfig();
        smartConfigCB.setText(R.string.config_link_device_smart_btn_txt_stop);
    }

    private void stopSmartConfig() {
        smartConfiger.stopSmartConfig();
        smartConfigCB.setText(R.string.config_link_device_smart_btn_txt_start);
    }


    private void startSendVoice() {
        voiceConfiger.startSendVoiceMsg();

        voiceProgressBtn.setText(R.string.config_link_device_voice_btn_txt_stop);
        voiceProgressBtn.setBackgroundResource(R.drawable.config_link_smart_checked);
    }

    /**
     * Also resets the progress ring to 0 of 100 and restores the start label and background. Used
     * for a user stop, a channel switch, and the end of a round reported by onVoiceFinish.
     */
    private void stopSendVoice() {
        voiceConfiger.stopSendVoiceMsg();
        voiceProgressBtn.updateProgress(0, 100);

        voiceProgressBtn.setText(R.string.config_link_device_voice_btn_txt_start);
        voiceProgressBtn.setBackgroundResource(R.drawable.config_link_smart_normal);
    }

    /**
     * View updates from the VoiceConfiger callbacks go through runOnUiThread, because views may
     * only be touched on the main thread.
     */
    @Override
    public void onVoiceFinish() {
        // 完成一轮声波
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopSendVoice();
            }
        });

    }

    /**
     * curSize and totalSize go to the progress ring on the UI thread.
     */
    @Override
    public void onVoiceProgress(final int curSize, final int totalSize, int progress) {
        // 进度更新
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceProgressBtn.updateProgress(curSize, totalSize);
            }
        });
    }

    @Override
    public void onVoiceTimesOut(int tryTimes) {
        //发声次数过多
        Llog.error("声波多次失败，需要改用二维码配置");

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Schedules a task that runs at once and then every 1000 ms. The count is checked before it
     * grows, so run n (counting from 0) sees n*1000. Run 180, about 180 s after the last reset,
     * cancels the timer and posts result 4664 with the timeout text. Calling this while a timer
     * already exists does nothing.
     */
    private synchronized void startConfigTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // Takes the same monitor as the synchronized methods, so stopConfigTimer and
                    // resetTimeSpend cannot interleave with a tick; the null check drops a tick
                    // that was waiting for the lock when the timer stopped.
                    synchronized (ConfigLinkDeviceAty.this) {
                        if (timer == null) {
                            return;
                        }
                        if (timeSpendMills >= 180000) {
                            timer.cancel();
                            timer = null;

                            Message message = new Message();
                            message.obj = "config device result timeout";
                            message.what = 4664;
                            // Sent through refreshUIHandler so that showConfigResult runs on the
                            // main thread.
                            refreshUIHandler.sendMessage(message);
                        }

                        timeSpendMills += 1000;
                    }
                }
            }, 0, 1000);
        }
    }

    private synchronized void resetTimeSpend() {
        timeSpendMills = 0;
    }

    /**
     * Also removes any pending pollingServerRunnable, which ends the MD5 polling, since both of
     * its retry paths also need timer to be non-null.
     */
    private synchronized void stopConfigTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollingServerHandler != null) {
            pollingServerHandler.removeCallbacks(pollingServerRunnable);
        }
    }

    /**
     * Sends the cached user with configIDStr as its device id, and makes no request without a
     * cached user. A failed request or a reply with no device does nothing, so the timer keeps
     * running and the timeout dialog appears if nothing else succeeds. If the device's bind_state
     * is set, it is reported as already bound, with its bind_name in the tip.
     */
    private void bindNewDeviceViaID() {
        UserJson userJson = AppCache.getInstance().getUser();
        if (null != userJson) {
            userJson.setDevice_id(configIDStr);
            UURequest uuRequest = new UURequest();
            uuRequest.setObj(userJson);
            UUService.getInstance().createService(IDeviceRestful.class).bindNewDeviceViaID(uuRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UUResponse<ViewDeviceJson>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(UUResponse<ViewDeviceJson> response) {
                            ViewDeviceJson viewDeviceJson = response.getObj();
                            if (null != viewDeviceJson && !isConfigSuccess
                                ) {

                                isConfigSuccess = true;

                                if (viewDeviceJson.isBind_state()) {
                                    Llog.info("主动id绑定  重复绑定设备");

                                    stopConfigTimer();
                                    String tipStr = String.format(ConfigLinkDeviceAty.this
                                            .getString(R.string.config_link_device_tip_result_already_bind_by), viewDeviceJson.getBind_name());
                                    showResultTip(false, tipStr);

                                    smartConfiger.stopSmartConfig();
                                    voiceConfiger.stopSendVoiceMsg();
                                    deviceSearcher.stopSearchDevice();
                                    TCPLinker.getInstance().stop();
                                } else {
                                    Llog.info("主动id绑定设备成功， device：" + viewDeviceJson);

                                    stopConfigTimer();
                                    smartConfiger.stopSmartConfig();
                                    voiceConfiger.stopSendVoiceMsg();

                                    deviceSearcher.stopSearchDevice();
                                    TCPLinker.getInstance().stop();

                                    // In bind mode the returned device gets configIDStr as its id
                                    // before the rename screen opens; in change-Wi-Fi mode a
                                    // success dialog is shown, and the screen stays until that
                                    // dialog is confirmed.
                                    if (isBindType) {
                                        viewDeviceJson.setDevice_id(configIDStr);
                                        DeviceRenameAty.jump(ConfigLinkDeviceAty.this, viewDeviceJson, true);
                                        finish();
                                    } else {
                                        showResultTip(true, getString(R.string.config_link_device_tip_result_change_wifi_success));
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private Handler pollingServerHandler = new Handler();
    /**
     * Posted 2 s after a failed or undecided MD5 reply, and re-runs the request on the main
     * thread.
     */
    private Runnable pollingServerRunnable = new Runnable() {
        @Override
        public void run() {
            Llog.info("*** 延时两秒 轮询服务器 ***");
            bindNewDeviceViaMD5();
        }
    };

    /**
     * Polls the server with the digest. Each failed request and each reply that is neither success
     * nor error code 20003 posts another try 2 s later while the timer runs; the loop ends on
     * success, on 20003, or when the timer stops (stopConfigTimer also removes the pending
     * runnable). isConfigSuccess makes only the first decisive reply act, even if an earlier
     * request answers late. A reply that arrives after the screen is destroyed is ignored.
     */
    private void bindNewDeviceViaMD5() {
        // Without a cached user no request is made and no retry is scheduled, so only the timeout
        // ends the attempt.
        UserJson userJson = AppCache.getInstance().getUser();
        if (null != userJson) {
            userJson.setMd5(configMD5Str);
            UURequest uuRequest = new UURequest();
            uuRequest.setObj(userJson);
            UUService.getInstance().createService(IDeviceRestful.class).bindNewDeviceViaMD5(uuRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UUResponse<ViewDeviceJson>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (!isConfigSuccess && timer != null) {
                                pollingServerHandler.postDelayed(pollingServerRunnable, 2000);
                            }
                        }

                        @Override
                        public void onNext(UUResponse<ViewDeviceJson> response) {
                            ViewDeviceJson viewDeviceJson = response.getObj();
                            if (!isConfigSuccess && deviceSearcher != null) {
                                if (response.isSuccess() && null != viewDeviceJson) {
                                    isConfigSuccess = true;
                                    Llog.info("主动绑定设备成功， device：" + viewDeviceJson);

                                    stopConfigTimer();
                                    smartConfiger.stopSmartConfig();
                                    voiceConfiger.stopSendVoiceMsg();

                                    deviceSearcher.stopSearchDevice();
                                    TCPLinker.getInstance().stop();

                                    // In bind mode the rename screen opens with the server's
                                    // device and this screen finishes; otherwise the change-Wi-Fi
                                    // success dialog is shown.
                                    if (isBindType) {
                                        DeviceRenameAty.jump(ConfigLinkDeviceAty.this, viewDeviceJson, true);
                                        finish();
                                    } else {
                                        showResultTip(true, getString(R.string.config_link_device_tip_result_change_wifi_success));
                                    }

                                } else if (response.getErrorCode() == ErrorCodeUtil.DEVICE_ALLREADY_BINDED) {
                                    isConfigSuccess = true;
                                    Llog.info("主动绑定  重复绑定设备");

                                    stopConfigTimer();
                                    showResultTip(false, getString(R.string.config_link_device_tip_result_already_binded));

                                    smartConfiger.stopSmartConfig();
                                    voiceConfiger.stopSendVoiceMsg();
                                    deviceSearcher.stopSearchDevice();
                                    TCPLinker.getInstance().stop();
                                } else {
                                    if (!isConfigSuccess && timer != null) {
                                        pollingServerHandler.postDelayed(pollingServerRunnable, 2000);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    //————————————————————————————————————————————————————监听返回键，相当于点击退出———————————————————————————————————————————————————————————————————————————————————————————

    @Override
    public void backOnClick() {
        Llog.debug("返回按钮");
        tipBreakConfig();
    }

    /**
     * Consumes Back and routes it to the same quit prompt as backOnClick, so this key never closes
     * the screen directly; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Llog.debug("配置界面返回键");
            tipBreakConfig();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The previous prompt is dismissed first so repeated back presses do not stack dialogs. Only
     * the confirm (quit) button leaves the screen; closing the prompt lets configuration go on.
     */
    private void tipBreakConfig() {
        if (tipQuit != null) {
            tipQuit.dismiss();
        }
        tipQuit = new DialogUUCommon(ConfigLinkDeviceAty.this);
        tipQuit.showWarning(getString(R.string.config_link_device_tip_quit_config_msg), getString(R.string.config_link_device_tip_quit_config_confirm),
                new DialogUUCommon.OnDialogPickListener() {
                    @Override
                    public void onConfirm(View view) {
                        finish();
                    }

                    @Override
                    public void onCancel(View view) {
                    }
                });
    }


    /**
     * Takes the first list entry as the newest bound device. The screen finishes on every reply,
     * even with a nonzero error code or an empty list, and on a failed request, in which case no
     * rename screen opens.
     */
    private void getNewBindDeviceInfo() {
        Llog.debug("获取最新绑定的设备的信息");
        UURequest uuRequest = new UURequest();
        // The request's object is the current time in milliseconds.
        uuRequest.setObj(System.currentTimeMillis());
        UUService.getInstance().createService(IDeviceRestful.class).getNewBindDevice(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<List<ViewDeviceJson>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onNext(UUResponse<List<ViewDeviceJson>> uuResponse) {
                        if (uuResponse.getErrorCode() == 0) {
                            final List<ViewDeviceJson> devices = uuResponse.getObj();
                            if (!ValidatorUtil.isEmpty(devices)) {
                                ViewDeviceJson viewDeviceJson = devices.get(0);
                                DeviceRenameAty.jump(ConfigLinkDeviceAty.this, viewDeviceJson, true);
                            }
                        }
                        finish();
                    }
                });
    }

    /**
     * Stops the audio prompt whenever the screen stops, including when the rename screen or the
     * main screen is opened.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AudioPlayUtil.getInstance().stopAudio();
    }

    /**
     * Stops the timer first, so no timeout is posted during teardown, then stops the senders, the
     * searcher and the shared TCPLinker. Setting deviceSearcher to null makes refreshUIHandler and
     * the MD5 reply ignore anything that still arrives, and removeCallbacksAndMessages clears what
     * is already queued.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        animationView.cancelAnimation();

        stopConfigTimer();
        smartConfiger.stopSmartConfig();
        smartConfiger = null;

        voiceConfiger.stopSendVoiceMsg();
        deviceSearcher.stopSearchDevice();
        deviceSearcher = null;
        refreshUIHandler.removeCallbacksAndMessages(null);
        TCPLinker.getInstance().stop();
    }
}
