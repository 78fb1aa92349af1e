/*
 * Loads a device's running cloud orders each time the screen resumes, then shows either the plan
 * of the current order with its end date and days left, or a no-service state. The device arrives
 * in the Intent built by jump and is read in initRes. onResume sends it to getCloudDeviceInfo on
 * an IO thread and takes the reply on the main thread, where a non-zero error code shows a message
 * and a success goes to refreshUI. refreshUI sets currentOrder, which onClick reads to open
 * playback, while the buy button opens the purchase screen in either state.
 */
package arz.comone.ui.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.CloudMealBean;
import arz.comone.beans.CloudOrderBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.cloud.aliyun.ReplayCloudActivity;
import arz.comone.utils.DateUtil;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A device's cloud storage service: its current plan, when the service ends and how many days are
 * left. From here the user opens the cloud playback of the current order, or buys / renews.
 * <p>
 * getCloudDeviceInfo returns the device's running orders: the first is the current ("active")
 * order, whose plan decides the access right, and the last one ends the service.
 */
public class CloudDeviceDetailAty extends BaseActivtiy {

    private ViewDeviceJson viewDeviceJson;
    /**
     * The current order, passed on to the cloud playback. Null while loading and when the device
     * has no running order.
     */
    private CloudOrderBean currentOrder;

    private View comboLLayout;
    private ImageView comboIconIV;
    private TextView comboNameTV;
    private TextView endTimeTV;
    private TextView leftDaysTV;
    private TextView noServiceTV;
    private Button replayBtn;
    private Button buyBtn;

    /**
     * The device travels as the Serializable extra "device".
     */
    public static void jump(Context context, ViewDeviceJson viewDeviceJson) {
        Intent intent = new Intent(context, CloudDeviceDetailAty.class);
        intent.putExtra("device", viewDeviceJson);
        // An Intent started from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, while an Activity context keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.cloud_device_detail_aty);
        activityRes.setName(getString(R.string.cloud_device_list_title));
        // These two IDs are the ones onClick below switches on.
        activityRes.getButtonIDList().add(R.id.cloud_detail_replay_btn);
        activityRes.getButtonIDList().add(R.id.cloud_detail_buy_btn);

        // The result is null when the extra is missing; initViews and onResume then skip the
        // device name and the server query.
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("device");
        Llog.debug("云存储详情 设备：" + viewDeviceJson);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshUI writes to the fields filled here, and onResume, which starts the query, always
        // comes after onCreate, so they are set before any reply arrives.
        initViews();
    }

    private void initViews() {
        TextView deviceNameTV = (TextView) findViewById(R.id.cloud_detail_device_name_tv);
        comboLLayout = findViewById(R.id.cloud_detail_combo_l_layout);
        comboIconIV = (ImageView) findViewById(R.id.cloud_detail_combo_icon_iv);
        comboNameTV = (TextView) findViewById(R.id.cloud_detail_combo_name_tv);
        endTimeTV = (TextView) findViewById(R.id.cloud_detail_end_time_tv);
        leftDaysTV = (TextView) findViewById(R.id.cloud_detail_left_days_tv);
        noServiceTV = (TextView) findViewById(R.id.cloud_detail_no_service_tv);
        replayBtn = (Button) findViewById(R.id.cloud_detail_replay_btn);
        buyBtn = (Button) findViewById(R.id.cloud_detail_buy_btn);

        if (viewDeviceJson != null) {
            deviceNameTV.setText(viewDeviceJson.getDevice_name());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, e.g. after buying or activating a card.
        if (viewDeviceJson != null) {
            getDeviceCloudInfos(viewDeviceJson);
        }
    }

    /**
     * 获取设备的云存储订单信息
     */
    private void getDeviceCloudInfos(ViewDeviceJson viewDeviceJson) {
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);

        // Each resume starts a new request; the reply is observed on the main thread, so
        // showMessage and refreshUI can touch views.
        UUService.getInstance()
                .createService(IDeviceRestful.class)
                .getCloudDeviceInfo(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<List<CloudOrderBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure is only logged: the views and currentOrder
                        // keep whatever the last successful reply set.
                        Llog.waring("查询设备云存储信息异常：" + e.toString());
                    }

                    @Override
                    public void onNext(UUResponse<List<CloudOrderBean>> response) {
                        // 0 means success; any other code shows a message for that code and leaves
                        // the views as they were.
                        if (response.getErrorCode() != 0) {
                            Llog.waring("查询设备云存储信息失败：" + response.getErrorCode() + "; " + response.getErrorMsg());
                            showMessage(response.getErrorCode());
                            return;
                        }
                        refreshUI(response.getObj());
                    }
                });
    }

    private void refreshUI(List<CloudOrderBean> cloudOrders) {
        // For a null or empty list, currentOrder is cleared so a replay click does nothing, the
        // plan and replay button are hidden, and the buy button reads as a first purchase.
        if (cloudOrders == null || cloudOrders.isEmpty()) {
            Llog.debug("没有云存储相关信息");
            currentOrder = null;
            comboLLayout.setVisibility(View.GONE);
            replayBtn.setVisibility(View.GONE);
            noServiceTV.setVisibility(View.VISIBLE);
            buyBtn.setText(R.string.replay_sdcard_goto_cloud_tip_no_server_buy_btn_txt);
            return;
        }
        // With a single order, current and last are the same object, so that order's own end time
        // is shown.
        Llog.debug("云存储信息:" + cloudOrders);
        //列表中第一个元素为当前“活动”订单
        currentOrder = cloudOrders.get(0);
        //最后一个订单的结束时间为服务结束时间
        CloudOrderBean lastOrder = cloudOrders.get(cloudOrders.size() - 1);

        // The 0 values stay for a missing plan or a store_type other than "7" or "30":
        // setImageResource(0) clears the icon and the name is blanked, so no plan from an earlier
        // refresh remains.
        int iconResID = 0;
        int nameResID = 0;
        CloudMealBean meal = currentOrder.getMeal_type();
        if (meal != null && meal.getStore_type() != null) {
            switch (meal.getStore_type()) {
                case "7":
                    iconResID = R.drawable.icon_cloud_type_seven_days;
                    nameResID = R.string.cloud_combo_name_period_7_days;
                    break;
                case "30":
                    iconResID = R.drawable.icon_cloud_type_thirty_days;
                    nameResID = R.string.cloud_combo_name_period_30_days;
                    break;
            }
        }
        comboIconIV.setImageResource(iconResID);
        if (nameResID != 0) {
            comboNameTV.setText(nameResID);
        } else {
            comboNameTV.setText("");
        }

        // end_time is in seconds; multiplying by 1000L gives a long in milliseconds, e.g.
        // 1483326245 becomes 1483326245000.
        long endTimeMills = lastOrder.getEnd_time() * 1000L;
        endTimeTV.setText(String.format(getString(R.string.cloud_device_detail_valid_until),
                DateUtil.mills2StringUTC(endTimeMills, "yyyy.MM.dd")));
        // A partial day counts as a whole one, as on the cloud playback screen.
        long millsPerDay = 24 * 60 * 60 * 1000L;
        // E.g. an end 36 hours ahead gives 129600000 / 86400000 = 1.5, and ceil makes it 2. An end
        // already past gives 0 or less, and Math.max below shows it as 0.
        int days = (int) Math.ceil((endTimeMills - System.currentTimeMillis()) * 1.0 / millsPerDay);
        leftDaysTV.setText(getString(R.string.cloud_replay_left_time_days) + String.valueOf(Math.max(days, 0)) + getString(R.string.unit_day));

        // The views switch to the opposite of the empty-list branch, so each refresh can move the
        // screen either way.
        comboLLayout.setVisibility(View.VISIBLE);
        noServiceTV.setVisibility(View.GONE);
        replayBtn.setVisibility(View.VISIBLE);
        buyBtn.setText(R.string.cloud_replay_renewal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_detail_replay_btn:
                // The playback screen asks the server for the storage addresses of this order.
                if (currentOrder != null) {
                    Llog.debug("进入云回放，订单：" + currentOrder);
                    ReplayCloudActivity.jump(this, viewDeviceJson, currentOrder);
                }
                break;
            case R.id.cloud_detail_buy_btn:
                Llog.debug("购买/续费云存储");
                // The same purchase screen opens whether the button reads buy or renew.
                CloudBuyMainActivity.jump(this, viewDeviceJson);
                break;
        }
    }
}
