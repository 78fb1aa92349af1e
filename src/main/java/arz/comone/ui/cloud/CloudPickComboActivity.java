/*
 * Lets the user pick a cloud-storage plan length for one device, prices it and pays through the
 * Ping++ SDK. Intent extras supply the device and meal, onCreate fills the plan header, and
 * onResume fetches the device's orders so the new period starts where the last one ends.
 * refreshAmountDataAndUI recomputes duration and price from isBuyYear, monthCount and newStartTime
 * whenever a radio button, the month picker or the order data changes. Confirming opens a pay-type
 * dialog, getBillThenPay requests a charge and starts payment, and a "success" result starts a 500
 * ms timer that polls the server until it confirms.
 */
package arz.comone.ui.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.CloudCheckPayResult;
import arz.comone.beans.CloudMealBean;
import arz.comone.beans.CloudOrderBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogPay;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.DateUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudPickComboActivity extends BaseActivtiy implements CompoundButton.OnCheckedChangeListener {

    private Button confirmPayBtn;
    private ImageView comboTypeIconIV;
    private TextView comboTypeNameTV;
    private TextView comboDetailsTV;
    private RadioButton comboComboMonthRB;
    private RadioButton comboComboYearRB;
    private TextView servicePeriodTV;
    private NumberPickerView comboMonthNumberPicker;  //月数选择器
    private TextView amountTV;

    /**
     * Built on the first poll and then reused for every later poll of the same device.
     */
    private UURequest checkPayRequest;
    /**
     * Non-null only while polling: startCheckPayResult creates it and stopCheckPayTimer cancels
     * and clears it, so at most one timer runs at a time.
     */
    private Timer checkPayTimer;
    /**
     * Latest poll reply; only its status is read.
     */
    private CloudCheckPayResult checkPayResult;


    //月卡或年卡
    private boolean isBuyYear = false;
    //套餐起始服务时间(ms)
    private long newStartTime = System.currentTimeMillis();
    private long alreadyEndTimeSec ;
    //此次付款时长 秒
    private long amountTimeSec;
    //每月的价格（分）
    private int pricePerMonth;
    //每年的价格（分）
    private int pricePerYear;
    //默认购买月数
    private int monthCount = 3;

    /**
     * 此次付款的总计金额（分）
     */
    private int amountPriceFen;
    //获取账单传入
    private ViewDeviceJson viewDeviceJson;
    /**
     * Meal from the intent; it supplies both prices and the meal_set_id sent with the bill.
     */
    private CloudMealBean mealBean;
    /**
     * Last channel picked in the pay dialog; onCancel clears it and onConfirm passes it as the
     * bill's channel.
     */
    private String payType;

    /**
     * Extras go under "combo" and "device", the same keys initRes reads back, so both places must
     * change together.
     */
    public static void jump(Activity activity, ViewDeviceJson viewDeviceJson, CloudMealBean mealBeans) {
        Intent intent = new Intent(activity, CloudPickComboActivity.class);
        intent.putExtra("combo", mealBeans);
        intent.putExtra("device", viewDeviceJson);
        activity.startActivity(intent);
    }


    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.cloud_buy_pick_server_time);
        activityRes.setName(getString(R.string.cloud_title_buy_main));
        activityRes.getButtonIDList().add(R.id.cloud_pick_combo_confirm_pay_btn);
        Intent intent = getIntent();
        viewDeviceJson = (ViewDeviceJson) intent.getSerializableExtra("device");
        mealBean=(CloudMealBean) intent.getSerializableExtra("combo");
        // Prices are in fen; without a meal they stay 0, so every total shown is 0.
        if(mealBean != null ){
            pricePerMonth = mealBean.getMonth_price();
            pricePerYear = mealBean.getYear_price();
        }
        Llog.debug("接受传入的设备对象：" + viewDeviceJson.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before the meal data below is written into them.
        initViews();
        if (mealBean != null) {
            Llog.debug("接受传入的套餐对象：" + mealBean.toString());
            //设置套餐类型(7天/30天)
            int iconResID = 0;
            int typeNameResID = 0;
            int typeDetailResID = 0;
            String store_type = mealBean.getStore_type();
            // store_type is mapped to an index first; any value other than "7" or "30" leaves -1,
            // so all three resource IDs stay 0.
            int index = -1;
            switch (store_type) {
                case "7":
                    index = 0;
                    break;
                case "30":
                    index = 1;
                    break;
            }
            switch (index) {
                case 0:
                    iconResID = R.drawable.icon_cloud_type_seven_days;
                    typeNameResID = R.string.cloud_combo_name_period_7_days;
                    typeDetailResID = R.string.cloud_combo_details_period_7_days;
                    break;
                case 1:
                    iconResID = R.drawable.icon_cloud_type_thirty_days;
                    typeNameResID = R.string.cloud_combo_name_period_30_days;
                    typeDetailResID = R.string.cloud_combo_details_period_30_days;
                    break;
            }
            comboTypeIconIV.setImageResource(iconResID);
            comboTypeNameTV.setText(typeNameResID);
            comboDetailsTV.setText(typeDetailResID);
            //价格刷新
            amountPriceFen = pricePerMonth * monthCount;
            comboComboMonthRB.setText(getString(R.string.cloud_combo_item_name_month) +
                    String.valueOf(CloudUtils.fen2Yuan(pricePerMonth)) + "元" + "/" + getString(R.string.cloud_combo_item_unit_month));
            comboComboYearRB.setText(getString(R.string.cloud_combo_item_name_year) +
                    String.valueOf(CloudUtils.fen2Yuan(pricePerYear)) + "元" + "/" + getString(R.string.cloud_combo_item_unit_year));
        }
        // If this changes the button's state, onCheckedChanged sets isBuyYear to false and runs
        // the first refresh, with newStartTime still the current time.
        comboComboMonthRB.setChecked(true);
    }

    private void initViews() {
        confirmPayBtn = (Button) findViewById(R.id.cloud_pick_combo_confirm_pay_btn);
        comboTypeIconIV = (ImageView) findViewById(R.id.cloud_pick_combo_type_icon_iv);
        comboTypeNameTV = (TextView) findViewById(R.id.cloud_pick_combo_type_name_tv);
        comboDetailsTV = (TextView) findViewById(R.id.cloud_pick_combo_details_tv);
        comboComboMonthRB = (RadioButton) findViewById(R.id.cloud_pick_combo_price_per_month_rb);
        comboComboMonthRB.setOnCheckedChangeListener(this);
        comboComboYearRB = (RadioButton) findViewById(R.id.cloud_pick_combo_price_per_year_rb);
        comboComboYearRB.setOnCheckedChangeListener(this);
        servicePeriodTV = (TextView) findViewById(R.id.cloud_pick_combo_service_period_tv);
        amountTV = (TextView) findViewById(R.id.cloud_pick_combo_amount_tv);
        comboMonthNumberPicker = (NumberPickerView) findViewById(R.id.cloud_combo_month_number_picker);
        // Seeds the picker with the default count; each later change writes the count back and
        // refreshes the totals.
        comboMonthNumberPicker.setNumberCount(monthCount);
        comboMonthNumberPicker.setNumberChangeListener(new NumberPickerView.OnNumberChangeListener() {
            @Override
            public void onAmountChange(View view, int count) {
                monthCount = count;
                refreshAmountDataAndUI();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the payment screen, so the start date is
        // re-read from the server each time.
        getDeviceCloudInfos(viewDeviceJson);
    }

    /**
     * 连接云存储服务器获取服务信息
     */
    private void getDeviceCloudInfos(final ViewDeviceJson viewDeviceJson) {
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);
        UUService.getInstance().createService(IDeviceRestful.class)
                .getCloudDeviceInfo(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<List<CloudOrderBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UUResponse<List<CloudOrderBean>> response) {
                        List<CloudOrderBean> cloudOrders = response.getObj();
                        // A null or empty order list keeps newStartTime at its earlier value.
                        if (cloudOrders != null && !cloudOrders.isEmpty()) {
                            Llog.debug("云存储信息:" + response.toString());
                            // 新服务从最后一个订单的结束时间开始
                            CloudOrderBean cloudOrderBean = cloudOrders.get(cloudOrders.size() - 1);
                            // end_time is in seconds and is scaled to milliseconds, e.g. 86400
                            // becomes 86,400,000.
                            newStartTime = cloudOrderBean.getEnd_time() * 1000L;
                        } else {
                            Llog.debug("没有云存储相关信息");
                        }
                        // The button is enabled only here, after a reply; onError leaves it as it
                        // was.
                        confirmPayBtn.setEnabled(true);
                        refreshAmountDataAndUI();
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is acted on; unchecking events are ignored.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.cloud_pick_combo_price_per_month_rb:
                    isBuyYear = false;
                    break;
                case R.id.cloud_pick_combo_price_per_year_rb:
                    isBuyYear = true;
                    break;
            }
            refreshAmountDataAndUI();
        }
    }

    /**
     * 刷新此次付款数据以及UI显示
     */
    private void refreshAmountDataAndUI() {
        if (isBuyYear) {
            // The yearly length is the interval from the current time to the same day next year,
            // in seconds; it depends on neither monthCount nor newStartTime.
            amountTimeSec = DateUtil.getNextYearTodayMillsInterval(System.currentTimeMillis()) / 1000L;
            amountPriceFen = pricePerYear;
        } else {
            // Each month counts as 30 days: 3 months gives 3 * 30 * 86400 = 7,776,000 seconds, and
            // the final 60L makes the last multiplication long.
            amountTimeSec = monthCount * 30 * 24 * 60 * 60L;
            amountPriceFen = pricePerMonth * monthCount;
        }

        String amountText = String.format(getString(R.string.cloud_combo_pay_title_amount),
                (String.valueOf(CloudUtils.fen2Yuan(amountPriceFen))));
        amountTV.setText(amountText);

        // The period is formatted in UTC from newStartTime to newStartTime plus amountTimeSec;
        // with the 3-month default the end falls 90 days after the start.
        String start = DateUtil.DateToStringUTC(new Date(newStartTime), "yyyy.MM.dd");
        String end = DateUtil.DateToStringUTC(new Date(newStartTime + amountTimeSec * 1000L), "yyyy.MM.dd");
        String serverTime = String.format(getString(R.string.cloud_pick_combo_tip_server_time), start, end);
        servicePeriodTV.setText(serverTime);
        Llog.debug((isBuyYear ? "包年" : "包月(" + monthCount + ")") + " ，时长秒数：" + amountTimeSec + " ,总计金额(元)：" + CloudUtils.fen2Yuan(amountPriceFen));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_pick_combo_confirm_pay_btn:
                // refreshAmountDataAndUI already set the year price; this sets it again before the
                // dialog shows the total.
                if (isBuyYear) {
                    amountPriceFen = pricePerYear;
                }
                Llog.debug("确认支付按钮: " + (isBuyYear ? "包年" : "包月(" + monthCount + ")") + " ，时长秒数：" + amountTimeSec + " ,总计金额(元)：" + CloudUtils.fen2Yuan(amountPriceFen));
                String payTip = "¥" + String.valueOf(CloudUtils.fen2Yuan(amountPriceFen)) + "元";
                // The dialog stores the picked channel in payType, and only onConfirm sends the
                // bill, using the amount and duration current at that moment.
                new DialogPay(this).showPicPayType(payTip, new DialogPay.OnPayTypePickListener() {

                    @Override
                    public void onConfirm(View view) {
                        Llog.debug("完成支付按钮;  支付方式：" + payType + (isBuyYear ? "; 包年" : "; 包月(" + monthCount + ")") + " ，时长秒数：" + amountTimeSec + " ,总计金额(元)：" + CloudUtils.fen2Yuan(amountPriceFen));
                        getBillThenPay(amountPriceFen, payType, amountTimeSec);
                    }

                    @Override
                    public void onCancel(View view) {
                        Llog.debug("取消支付");
                        payType = null;
                    }

                    @Override
                    public void onTypePicked(String type) {
                        Llog.debug("选择支付方式：" + type);
                        payType = type;
                    }
                });
                break;
        }
    }

    /**
     * 获取账单，并调用支付拉起第三方支付页面
     * @param priceFen 金额（分）
     * @param payType 支付方式
     * @param serviceSecond 服务时长（秒）
     */
    private void getBillThenPay(int priceFen, String payType, long serviceSecond) {
        // The bill carries the amount in fen, pay_time in seconds, the channel, the device id and
        // the meal_set_id; the server returns the charge in the reply's "obj" member.
        UURequest uuRequest = new UURequest();
        CloudBillBean cloudBillBean = new CloudBillBean();
        cloudBillBean.setDevice_id(viewDeviceJson.getDevice_id());
        cloudBillBean.setAmount(priceFen);  //单位：分
        cloudBillBean.setChannel(payType);
        cloudBillBean.setPay_time(serviceSecond);   //单位：秒
        cloudBillBean.setMeal_set_id(mealBean.getMeal_set_id());

        uuRequest.setObj(cloudBillBean);

        Llog.debug("请求体："+uuRequest.toString());
        UUService.getInstance().createService(IDeviceRestful.class)
                .getPayBill(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                        Llog.debug("完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.debug("获取订单异常：" + e.toString());
                        TipToast.show(CloudPickComboActivity.this, getString(R.string.cloud_pay_tip_get_bill_failed));
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // A missing "obj" member or an empty serialization starts no payment and
                        // shows nothing.
                        JsonElement objElement = jsonObject.get("obj");
                        if (objElement != null) {
                            String billStr = objElement.toString();
                            if (!TextUtils.isEmpty(billStr)) {
                                Llog.debug("JsonElement:" + billStr);
                                //debug 开启会打印log
                            PingppLog.DEBUG = true;
                            // Ping++ opens the payment channel and reports back through
                            // onActivityResult with REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(CloudPickComboActivity.this, billStr);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any polling timer so it stops sending requests once the activity is gone.
        stopCheckPayTimer();
    }

    /**
     * 调用第三方支付后返回以此Activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         * "invalid" - 支付插件未安装
         */
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Other result codes are ignored.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                Llog.debug("pingpp 在forResult中返回的信息，支付结果：" + result + "; errorMsg：" + errorMsg + "; extraMsg:" + extraMsg);
                if (result != null) {
                    // The result string is mapped to an index first; an unlisted string leaves -1
                    // and nothing happens.
                    int index = -1;
                    switch (result) {
                        case "success":
                            index = 0;
                            break;
                        case "fail":
                            index = 1;
                            break;
                        case "cancel":
                            index = 2;
                            break;
                        case "invalid":
                            index = 3;
                            break;
                    }
                    switch (index) {
                        case 0:
                            //开启轮询，请求服务器 支付结果是否 成功
                            Llog.debug("应该轮询支付结果了");
                            // The SDK's "success" is not taken as final: the server is polled
                            // until it confirms the payment.
                            startCheckPayResult();
                            break;

                        case 1:
                            tipPayFailed();
                            break;
                        case 2:
                            TipToast.show(CloudPickComboActivity.this, "支付已取消");
                            break;
                        case 3:
                            TipToast.show(CloudPickComboActivity.this, "没有安装支付软件");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fires at once and then every 500 ms; the null check stops a second timer from starting if
     * success is reported twice.
     */
    private void startCheckPayResult() {
        if (checkPayTimer == null) {
            checkPayTimer = new Timer();
            checkPayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Llog.debug("轮询支付结果");
                    // Runs on the Timer's background thread; it only sends the request, and the
                    // reply is handled on the main thread.
                    checkPayResult();
                }
            }, 0, 500);
        }
    }

    private void stopCheckPayTimer() {
        if (checkPayTimer != null) {
            checkPayTimer.cancel();
            checkPayTimer = null;
            Llog.debug("关闭轮询支付结果定时器");
        }
    }

    /**
     * Each call sends one query; ticks come every 500 ms whether or not earlier replies have
     * arrived, so several queries can be in flight at once.
     */
    private void checkPayResult() {
        if (checkPayRequest == null) {
            checkPayRequest = new UURequest();
            checkPayRequest.setObj(viewDeviceJson);
        }
        UUService.getInstance()
                .createService(IDeviceRestful.class)
                .checkPayResult(checkPayRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<CloudCheckPayResult>>() {
                    @Override
                    public void onCompleted() {
                        Llog.debug("查询支付结果完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.waring("查询支付结果异常：" + e.toString());
                    }

                    @Override
                    public void onNext(UUResponse<CloudCheckPayResult> uuResponse) {
                        checkPayResult = uuResponse.getObj();
                        if (checkPayResult != null) {
                            // A true status stops the timer before the dialog opens, so polling
                            // ends on the first confirmed reply; a false status lets polling go
                            // on.
                            if (checkPayResult.getStatus()) {
                                Llog.debug("查询支付结果  成功：" + uuResponse.toString());
                                stopCheckPayTimer();
                                tipPaySuccess();
                            } else {
                                Llog.waring("查询支付结果  失败：" + uuResponse.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Either dialog button finishes the activity, ending the purchase flow.
     */
    private void tipPaySuccess() {
        new DialogUUCommon(CloudPickComboActivity.this)
                .showSuccessConfirm(getString(R.string.cloud_pay_result_success),
                        new DialogUUCommon.OnDialogPickListener() {
                            @Override
                            public void onConfirm(View view) {
                                finish();
                            }

                            @Override
                            public void onCancel(View view) {
                                finish();
                            }
                        });
    }

    /**
     * Both callbacks are empty, so the activity stays open and the user can try to pay again.
     */
    private void tipPayFailed() {
        new DialogUUCommon(CloudPickComboActivity.this)
                .showFailConfirm(getString(R.string.cloud_pay_result_failed),
                        new DialogUUCommon.OnDialogPickListener() {
                            @Override
                            public void onConfirm(View view) {

                            }

                            @Override
                            public void onCancel(View view) {

                            }
                        });
    }
}
