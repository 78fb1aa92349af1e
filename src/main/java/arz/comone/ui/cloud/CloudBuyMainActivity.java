/*
 * Shows the cloud-storage meal sets that can be bought for one device and lets the user pick one.
 * The device arrives as a serializable Intent extra that jump writes and initRes reads back.
 * onCreate builds the list and its adapter first and then requests meal sets through UUService on
 * an IO thread. Results come back on the main thread, are appended to mealBeanList and copied into
 * the adapter. A row's buy button opens CloudPickComboActivity and closes this screen, while the
 * cloud-card button opens CloudUseCloudCardActivity.
 */
package arz.comone.ui.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.CloudMealBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudBuyMainActivity extends BaseActivtiy {
    private ListView mComboListView;
    private MyAdapter myAdapter;
    private ViewDeviceJson viewDeviceJson;
    /**
     * Accumulates every meal set received; getView reads rows from it by position, while the
     * adapter's own copy sets the row count.
     */
    private List<CloudMealBean> mealBeanList = new ArrayList<>();
    /**
     * Kept so onDestroy can cancel the request if it is still running.
     */
    private Subscription mealSetSubscription;


    /**
     * Uses the key "device", the same key initRes reads, so the two must change together.
     */
    public static void jump(Activity context,ViewDeviceJson viewDeviceJson){
        Intent intent = new Intent(context, CloudBuyMainActivity.class);
        intent.putExtra("device", viewDeviceJson);
        context.startActivity(intent);
    }


    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.cloud_buy_pick_combo);
        activityRes.setName(getString(R.string.cloud_title_buy_main));

        // This is null when the activity is started without the extra; the buttons then pass null
        // on.
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("device");
        if(viewDeviceJson != null){
            Llog.debug("购买界面接收："+viewDeviceJson.toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because onNext calls myAdapter.setDataSource and myAdapter is
        // created in initViews.
        initViews();
        getCloudMealSet();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onNext from touching the adapter after the activity is gone.
        if (mealSetSubscription != null && !mealSetSubscription.isUnsubscribed()) {
            mealSetSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void getCloudMealSet() {
        UURequest uuRequest = new UURequest();
        // subscribeOn moves the network call off the UI thread and observeOn brings the result
        // back, so onNext can update the adapter directly.
        mealSetSubscription = UUService.getInstance().createService(IDeviceRestful.class).getCloudMealSet(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<MealSetBean>>() {
                    @Override
                    public void onCompleted() {

                    }
                    // Nothing is logged or shown on error, and the list keeps whatever it already
                    // held.
                    @Override
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onNext(UUResponse<MealSetBean> uuResponse) {
                        MealSetBean mealSetBean = uuResponse.getObj();
                        Llog.debug("获得的套餐信息："+ mealSetBean);

                        // This appends rather than replaces, so each onNext adds after the sets
                        // already held; setDataSource then copies the whole list and refreshes the
                        // ListView.
                        mealBeanList.addAll(mealSetBean.getMealset());
                        myAdapter.setDataSource(mealBeanList);
                    }
                });
    }
    private void initViews() {
        // 使用教程
        TextView howToBackurlTV = (TextView) findViewById(R.id.btn_how_to_use_cloud_tv);
        // setFlags replaces the paint's whole flag set with the underline flag alone; no click
        // handler is attached here.
        howToBackurlTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        myAdapter = new MyAdapter(this);
        mComboListView = (ListView) findViewById(R.id.list_view_cloud_combo);
        mComboListView.setAdapter(myAdapter);

        findViewById(R.id.goto_use_cloud_card_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CloudUseCloudCardActivity.jump(CloudBuyMainActivity.this,viewDeviceJson);

                    }
                });
    }

    /**
     * Turns meal sets into cloud_combo_item rows, keeping its own copy of the data for getCount
     * and getItem.
     */
    class MyAdapter extends BaseAdapter {

        private List<CloudMealBean> shownMealList = new ArrayList<>();
        private Context context;

        public MyAdapter(Context context){
            this.context = context;
        }

        /**
         * Clears the copy and then adds the given list if it is non-null, so passing null empties
         * the rows; later changes to dataSource stay hidden until this is called again.
         */
        public void setDataSource(List<CloudMealBean> dataSource){
            if(!ValidatorUtil.isEmpty(shownMealList)){
                shownMealList.clear();
            }
            if(dataSource != null){
                shownMealList.addAll(dataSource);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shownMealList.size();
        }

        @Override
        public Object getItem(int position) {
            return shownMealList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they are not stable when the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row is inflated and its four child views are looked up once and stored as its
            // tag; a recycled row gets them back from getTag.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.cloud_combo_item,null);

                viewHolder = new ViewHolder();
                viewHolder.cloudServerTypeIV=(ImageView)convertView.findViewById(R.id.item_cloud_iv_server_type);
                viewHolder.cloudTypeNameTV=(TextView)convertView.findViewById(R.id.item_cloud_tv_type_name);
                viewHolder.cloudTypeSummaryTV=(TextView)convertView.findViewById(R.id.item_cloud_tv_type_summary);
                viewHolder.cloudTypeBuyBtn=(LinearLayout) convertView.findViewById(R.id.item_cloud_l_layout_buy_btn);

                convertView.setTag(viewHolder);

            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Both lists hold the same items after setDataSource, because each onNext appends and
            // then copies the whole list.
            final CloudMealBean mealBean = mealBeanList.get(position);

            int cloudTypeIconResID = 0;
            int cloudComboNameResID = 0;
            int cloudComboSummaryResID = 0;

            // Only store types "7" and "30" are mapped; for any other value the three resource ids
            // stay 0.
            switch (mealBean.getStore_type()){
                case "7":
                    cloudTypeIconResID = R.drawable.icon_cloud_type_seven_days;
                    cloudComboNameResID = R.string.cloud_combo_name_period_7_days;
                    cloudComboSummaryResID = R.string.cloud_combo_summary_period_7_days;

                    break;
                case "30":
                    cloudTypeIconResID = R.drawable.icon_cloud_type_thirty_days;
                    cloudComboNameResID = R.string.cloud_combo_name_period_30_days;
                    cloudComboSummaryResID = R.string.cloud_combo_summary_period_30_days;
                    break;
            }

            viewHolder.cloudServerTypeIV.setImageResource(cloudTypeIconResID);
            viewHolder.cloudTypeNameTV.setText(cloudComboNameResID);
            viewHolder.cloudTypeSummaryTV.setText(cloudComboSummaryResID);
            // A new listener is set on each bind, so a recycled row always buys the meal it
            // currently shows.
            viewHolder.cloudTypeBuyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Llog.debug("点击了购买按钮,选择购买的套餐："+mealBean.toString());
                    CloudPickComboActivity.jump(CloudBuyMainActivity.this, viewDeviceJson,mealBean);
                    // Finishing removes this screen from the back stack, so going back from
                    // CloudPickComboActivity does not return here.
                    CloudBuyMainActivity.this.finish();
                }
            });

            return convertView;
        }

        private class ViewHolder{
            private ImageView cloudServerTypeIV;
            private TextView cloudTypeNameTV;
            private TextView cloudTypeSummaryTV;
            private LinearLayout cloudTypeBuyBtn;
        }
    }
}
