/*
 * Second step: with the user name and country from step one, it takes a password and, when needed,
 * a verification code, then calls the register or reset-password endpoint. The server emails codes
 * to email addresses. Codes for phone numbers come through the SMS SDK, whose callbacks
 * eventHandler relays to mobHandler. Sending a code starts a 60-second countdown that disables the
 * send button. For SMS it also registers VerifySmsReceiver, which fills the code field through
 * setCodeValue. On success the screen opens LoginAty, and onDestroy releases the timer, the SDK
 * handlers and the receiver.
 */
package arz.comone.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.BeanCustomer;
import arz.comone.beans.UserJson;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.utils.Llog;
import arz.comone.utils.StrUtil;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;
import arz.comone.utils.cache.CountryDataCache;
import arz.comone.widget.SortModel;

import cn.fuego.uush.R;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 第二步，注册
 */

public class RegisterAty  extends BaseActivtiy implements VerifySmsInteraction {

    /**
     * Countdown length in seconds; the timer ticks once each second.
     */
    public static final int SEND_CYCLE_TIME = 60 ;
    private SortModel countryInfo ;
    private EditText phoneEmailTV ;
    private EditText passwordET  ;
    private EditText verifyCodeET ;
    private TextView countryNameTV ;
    private TextView countryIdTV;
    private Button getVerifyCodeBtn;
    /**
     * Set by checkPassword, read by dealRegisterOrResetPWD.
     */
    private String password ;
    private String verifyCode ;
    private String userName ;
    /**
     * Non-null only while a countdown runs; startVerifyTimer checks it so that a second timer is
     * not started, and countdownHandler clears it when the count ends.
     */
    private Timer timer;
    /**
     * Created on the first SMS code sent, then reused; cleared again on unregister.
     */
    private VerifySmsReceiver receiver = null ;
    private int operateType = Register1InputInfoAty.REGISTER ;
    /**
     * The extra keys used here must match the ones initRes reads.
     */
    public static void jump(Context context,String userName,SortModel countryInfo,int operate){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("operate",operate);
        intent.putExtra("user_name",userName);
        intent.putExtra("country",countryInfo);
        intent.setClass(context,RegisterAty.class);
        context.startActivity(intent);
    }
    @Override
    public void initRes() {
        Intent intent = getIntent();
        operateType = intent.getIntExtra("operate",Register1InputInfoAty.REGISTER);
        userName = intent.getStringExtra("user_name");
        // onCreate reads countryInfo with no null check, so callers must pass a country.
        countryInfo = (SortModel)intent.getSerializableExtra("country");
        activityRes.setName(getResources().getString(operateType == Register1InputInfoAty.REGISTER ? R.string.register_quick_reg_title : R.string.register_find_pwd_title));
        activityRes.setAvtivityView(R.layout.register_aty);
        activityRes.getButtonIDList().add(R.id.register_get_verify_code_btn);
        activityRes.getButtonIDList().add(R.id.register_confirm_submit_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryNameTV = (TextView)findViewById(R.id.register2_country_name_tv);
        countryNameTV.setText(countryInfo.getName());
        countryIdTV = (TextView)findViewById(R.id.register2_country_id_tv);
        countryIdTV.setText(String.format("+%1$s",countryInfo.getId()));
        phoneEmailTV =(EditText) findViewById(R.id.register_phone_or_email_tv);
        phoneEmailTV.setText(userName);

        passwordET = (EditText)findViewById(R.id.register_input_password_et);
        passwordET.setHint(operateType == Register1InputInfoAty.REGISTER ? R.string.register_hint_input_pwd : R.string.register_hint_input_new_pwd);
        // Focus goes to the password field, since the name and country are already filled in.
        passwordET.requestFocus();
        passwordET.requestFocusFromTouch();

        verifyCodeET = (EditText)findViewById(R.id.register_input_verify_code_et);

        getVerifyCodeBtn = (Button)findViewById(R.id.register_get_verify_code_btn);
        getVerifyCodeBtn.getPaint().setAntiAlias(true);
        getVerifyCodeBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The code row is hidden only when registering with a name that is not a phone number.
        // During recovery it stays visible even for email, because reset always needs a code.
        // INVISIBLE keeps the layout space.
        if (!StrUtil.isPhoneNumber(phoneEmailTV.getText().toString()) && operateType == Register1InputInfoAty.REGISTER){
            //隐藏手机验证码View
            findViewById(R.id.register_phone_pin_layout).setVisibility(View.INVISIBLE);
        }
        Button registerBtn = (Button)findViewById(R.id.register_confirm_submit_btn);
        registerBtn.setText(operateType == Register1InputInfoAty.REGISTER ? R.string.register_register_btn : R.string.register_reset_psw_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_get_verify_code_btn:
                getVerifyCode();
                break;
            case R.id.register_confirm_submit_btn:
                dealRegisterOrResetPWD();
                break;
            default:
                break;
        }
    }

    /**
     * 验证码、ｐｗｄ都验证通过发起注册／重置ｐｗｄ网路请求
     */
    private void dealRegisterOrResetPWD(){
        // The password is checked first. A code is then required for recovery or for phone names,
        // so email registration is submitted without one. For example, registering with an email
        // address skips the code check, while recovering the same address requires it.
        if(checkPassword()) {
            final UserJson reqUserJson = new UserJson();
            if (operateType == Register1InputInfoAty.FIND_PWD || StrUtil.isPhoneNumber(userName)){
                verifyCode = verifyCodeET.getText().toString().trim();
                if(TextUtils.isEmpty(verifyCode)){
                    showMessage(getString(R.string.register_tip_input_verify_code));
                    return ;
                }
            }
            reqUserJson.setUser_name(userName);
            // The password is sent as the output of StrUtil.md5L32, not as typed.
            reqUserJson.setPassword(StrUtil.md5L32(password));
            reqUserJson.setCountry_code(countryInfo.getId());
            // A phone name sends the code as verify_code; any other name sends it as mail_code.
            if (StrUtil.isPhoneNumber(userName))
                reqUserJson.setVerify_code(verifyCode);
            else
                reqUserJson.setMail_code(verifyCode);

            // A name that is neither a phone number nor an email address returns here, before any
            // busy indicator or request.
            if (StrUtil.isPhoneNumber(userName))
                reqUserJson.setLogin_type("vsnm");
            else if (StrUtil.isEmail(userName)) {
                reqUserJson.setLogin_type("vstp");
                reqUserJson.setPlatform("mail");
            }else
                return ;

            final UURequest uuRequest = new UURequest();
            uuRequest.setObj(reqUserJson);

            // The busy indicator is closed by busyFinish in onCompleted or onError.
            busyingCanBack(R.string.register_progress_msg_processing);
            if(operateType == Register1InputInfoAty.REGISTER) {
                // The request runs on an IO thread and the callbacks run on the main thread, so
                // they can update views.
                UUService.getInstance().createService(IDeviceRestful.class).register(uuRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UUResponse<BeanCustomer>>() {
                            @Override
                            public void onCompleted() {
                                busyFinish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                busyFinish();
                                Llog.error("注册失败：" + e.toString());
                                showMessage(ErrorCodeUtil.ERROR_NET_FAIL);
                            }

                            @Override
                            public void onNext(UUResponse<BeanCustomer> response) {
                                // Error code 0 means success: the customer is cached in AppCache,
                                // this screen closes and LoginAty opens. showMessage then runs for
                                // every code, success included.
                                if (response.getErrorCode()== 0) {
                                    BeanCustomer customer = response.getObj();
                                    AppCache.getInstance().update(customer);
                                    Llog.info("注册成功, 开始登录");
                                    finish();
                                    LoginAty.jump(RegisterAty.this, 0);
                                }else {
                                    Llog.waring("注册失败, 原因：" + response.getErrorCode());
                                }
                                showMessage(response.getErrorCode());
                            }
                        });
            }else if (Register1InputInfoAty.FIND_PWD == operateType) {
                UUService.getInstance().createService(IDeviceRestful.class).resetPassword(uuRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UUResponse>() {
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
                            public void onNext(UUResponse uuResponse) {
                                // The message for the error code is shown whatever its value; only
                                // code 0 closes this screen and returns to login.
                                TipToast.showErrorMsg(getApplicationContext(), uuResponse.getErrorCode());
                                if (uuResponse.getErrorCode() == 0){
                                    finish();
                                    LoginAty.jump(RegisterAty.this, 0);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 验证密码是否有效
     */
    private boolean checkPassword(){
        // The trimmed value is stored in the field, where dealRegisterOrResetPWD later hashes it.
        password = passwordET.getText().toString().trim();

        boolean result = false ;
        if(TextUtils.isEmpty(password)){
            showMessage(ErrorCodeUtil.ERROR_PASSWORD_IS_EMPTY);
        }else if (password.length() < 6 || password.length() > 20){
            showMessage(getString(R.string.register_tip_pwd_length_un_valid));
        }else {
            result = true ;
        }
        return result;
    }

    /*======================================Verify Code====================================================*/
    /**
     * 获取验证码（邮箱或手机）
     */
    private void getVerifyCode() {
        // The label changes at once; later the countdown or countdownHandler's reset replaces it.
        getVerifyCodeBtn.setText(R.string.register_getting_verify_code);
        if (StrUtil.isEmail(userName)) {
            getEmailVerifyCode();
        }else if (StrUtil.isPhoneNumber(userName)){
            // The callback is registered before the request so that the send result reaches
            // eventHandler; onDestroy removes it.
            SMSSDK.registerEventHandler(eventHandler);
            SMSSDK.getVerificationCode(countryInfo.getId(), userName);
        }
    }

    private void getEmailVerifyCode(){
        UURequest  request = new UURequest();
        UserJson userJson = new UserJson();
        userJson.setUser_name(userName);
        request.setObj(userJson);
        busyingCanBack(R.string.register_progress_msg_processing);
        UUService.getInstance().createService(IDeviceRestful.class).getEmailVerifyCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse>() {
                    @Override
                    public void onCompleted() {
                        busyFinish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        busyFinish();
                        showMessage(getResources().getString(R.string.register_tip_send_verify_code_failed));
                        stopVerifyTimer();
                    }

                    @Override
                    public void onNext(UUResponse uuResponse) {
                        // The countdown starts only once the server reports success; otherwise
                        // stopVerifyTimer re-enables the button.
                        if(uuResponse.isSuccess())
                            startVerifyTimer();
                        else {
                            stopVerifyTimer();
                            showMessage(uuResponse.getErrorCode());
                        }
                    }
                });
    }
    /**
     * Seconds left; decremented on the timer thread and passed to the main thread as the message's
     * what.
     */
    private int validTime = SEND_CYCLE_TIME;
    private void startVerifyTimer() {
        // Reset to 60 on every start; if a timer is already running, only the counter restarts.
        validTime = SEND_CYCLE_TIME;

        getVerifyCodeBtn.setEnabled(false);
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Posts the current value, then decrements it. With no initial delay and a
                    // 1000 ms period, the button shows 60, 59, down to 1, and the tick that posts
                    // 0 ends the countdown.
                    countdownHandler.sendEmptyMessage(validTime--);
                }
                //第二个参数的含义是，timer要执行此段程序，必须先等待多久的时间（以毫秒为单位），此为delay时间。
            }, 0, 1000);
        }
    }

    private void stopVerifyTimer() {
        // Sends 0 to countdownHandler, which re-enables the button and cancels any timer; the
        // handler processes it on its own thread whichever thread sends it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(0);
            }
        }).start();
    }
    /**
     * msg.what is the number of seconds left; 0 or below restores the button and drops the timer.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what <= 0) {
                getVerifyCodeBtn.setEnabled(true);
                getVerifyCodeBtn.setText(R.string.register_send_verify_code_btn);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else {
                // The seconds left fill the format argument of the countdown string.
                String countdown = String.format(getString(R.string.register_verify_code_time_countdown),msg.what);
                getVerifyCodeBtn.setText(countdown);
            }
        }
    };

    /**
     * Packs the SDK's event, result and data into a Message so that mobHandler, not the calling
     * thread, does the handling and the view updates.
     */
    private EventHandler eventHandler = new EventHandler(){
        @Override
        public void afterEvent(int event, int result, Object data) {

            Message msg = new Message();
            msg.arg1 = event ;
            msg.arg2 = result ;
            msg.obj = data ;
            mobHandler.sendMessage(msg);
        }
    };

    Handler mobHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // -1: SMS SDK call completed
            if (result == -1) {
                Llog.debug("获取验证码 返回数据了 event = " + event);
                switch (event){
                    case 1: //返回支持发送验证码的国家列表
                        // The country list is stored in CountryDataCache for later use.
                        ArrayList<HashMap<String,Object>> countries = (ArrayList<HashMap<String,Object>>)data;
                        CountryDataCache.getInstance().updateSupportData(countries);
                        Llog.debug("获取国家列表成功:" + data.toString());
                        break;
                    case 2: //验证码已发送
                        // An SMS code sent starts the same countdown used for email, and begins
                        // listening for incoming SMS so the code can be filled in automatically.
                        startVerifyTimer();
                        registerSMSReceiver();
                        Llog.debug("验证码发送成功");
                        break;
                    case 3: //验证码已提交
                        Llog.debug("提交验证码成功");
                        break;
                    default:
                        Llog.debug("未知情况");
                        break;
                }
            } else {
                ((Throwable)data).printStackTrace();
                // On failure, data is treated as a Throwable; the message is shown and the button
                // is re-enabled.
                showMessage(getResources().getString(R.string.register_tip_send_verify_code_failed));
                stopVerifyTimer();
                Llog.error("获取验证码失败：" + data.toString());
            }

        }
    };
    private void registerSMSReceiver(){
        //注册receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 puts this receiver ahead of lower-priority ones for the ordered SMS
        // broadcast.
        filter.setPriority(1000);
        if(receiver == null)
            receiver = new VerifySmsReceiver(this);
        registerReceiver(receiver, filter);
    }

    private void unRegisterSMSReceiver(){
        // The guard makes the call harmless when no receiver was ever registered, e.g. in
        // onDestroy after an email-only flow.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void setCodeValue(String content) {
        Llog.info("收到短信验证码");
       if( verifyCodeET != null){
           verifyCodeET.setText(content);
       }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops ticks from being posted after the screen is gone.
        if(timer != null){
            timer.cancel();
            timer = null ;
        }
        // Removes every SDK event handler, not only this screen's.
        SMSSDK.unregisterAllEventHandler();
        unRegisterSMSReceiver();
        super.onDestroy();
    }
}
