/*
 * Activates cloud storage for one device with a card number the user types in. On the confirm
 * press the trimmed number is written into the device object from the intent, which is sent
 * through buyCloudUseCard. A reply with isSuccess shows a success dialog whose confirm closes the
 * screen; a failed reply or an error shows a failure dialog. The request's subscription is kept so
 * onDestroy can unsubscribe it.
 */
package arz.comone.ui.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.CloudCheckPayResult;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudUseCloudCardActivity extends BaseActivtiy {

    private EditText inputCardNumberET;   //输入的卡号

    /**
     * Device read from the intent; useCloudCardNum writes the card number into this same object
     * before sending it.
     */
    private ViewDeviceJson viewDeviceJson;

    private String cardNumber;

    /**
     * Holds only the most recent request's subscription, so onDestroy can drop its callbacks
     * before the activity is gone.
     */
    private Subscription useCardSubscription;

    public static void jump(Activity activity, ViewDeviceJson viewDeviceJson) {
        Intent intent = new Intent(activity, CloudUseCloudCardActivity.class);
        intent.putExtra("device", viewDeviceJson);
        activity.startActivity(intent);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.cloud_card_active_aty);
        activityRes.setName(getString(R.string.cloud_use_cloud_card_title));
        Intent intent = getIntent();
        viewDeviceJson = (ViewDeviceJson) intent.getSerializableExtra("device");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    private void initViews() {
        inputCardNumberET = (EditText) findViewById(R.id.cloud_use_cloud_card_input_et);

        //确定按钮 监听
        findViewById(R.id.cloud_use_cloud_card_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useCloudCardNum();
            }
        });

    }

    /**
     * 确定使用云卡，调用接口激活
     */
    private void useCloudCardNum() {
        // trim strips surrounding whitespace; the result is sent as is, even when empty.
        cardNumber = inputCardNumberET.getText().toString().trim();
        Llog.debug("确认使用云卡，输入的卡号：" + cardNumber);
        Llog.debug("使用云卡 设备信息：" + viewDeviceJson.toString());
        viewDeviceJson.setCard_id(cardNumber);
        //请求接口
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);
        // The request runs on IO and the reply is handled on the main thread. onError shows
        // the failure dialog.
        useCardSubscription = UUService.getInstance()
                .createService(IDeviceRestful.class)
                .buyCloudUseCard(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<CloudCheckPayResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.debug("使用云卡失败：" + e);
                        new DialogUUCommon(CloudUseCloudCardActivity.this)
                                .showFailConfirm(getString(R.string.cloud_card_active_failed));
                    }

                    @Override
                    public void onNext(UUResponse<CloudCheckPayResult> response
                    ) {
                        Llog.debug("使用云卡返回："+response);
                        // A reply can arrive without an error yet fail isSuccess, so the failure
                        // dialog is shown both here and in onError.
                        if(response.isSuccess()) {
                            new DialogUUCommon(CloudUseCloudCardActivity.this)
                                    .showSuccessConfirm(getString(R.string.cloud_card_active_success),
                                            new DialogUUCommon.OnDialogPickListener() {
                                                @Override
                                                public void onConfirm(View view) {
                                                    // Only confirm closes the screen; cancel leaves the
                                                    // user on the input page.
                                                    finish();
                                                }

                                                @Override
                                                public void onCancel(View view) {

                                                }
                                            });
                        } else {
                            new DialogUUCommon(CloudUseCloudCardActivity.this)
                                    .showFailConfirm(getString(R.string.cloud_card_active_failed));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before the base teardown, so a late reply opens no dialog on a finished
        // activity.
        if (useCardSubscription != null) {
            useCardSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
