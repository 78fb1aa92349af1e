/*
 * Shows a pull-to-refresh list of the logged-in user's devices, fetched from a REST service, with
 * a preview image, a name and a detail button on each row. Both onResume and the swipe gesture
 * call getMineDeviceList. It checks cached state, filters by user and relation type, and
 * subscribes on an IO thread with results delivered on the main thread. A non-empty success
 * response replaces the adapter's rows, while an empty one shows the no-device tip and clears
 * them. One request subscription is kept; it is cancelled before each new request and in
 * onDestroy.
 */
package arz.comone.ui.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.ConditionTypeEnum;
import arz.comone.beans.QueryCondition;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.login.LoginAty;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 已购买云存储的设备列表界面
 */
public class CloudDeviceListActivity extends BaseActivtiy {

    private SwipeRefreshLayout swipeRefreshLayout; //下拉刷新
    private MyAdapter myAdapter;                   //列表适配器
    private View tipNoDeviceLLayout; //提示没有相机的布局
    /**
     * Holds the last non-empty row list from the server; it is replaced by reference on each such
     * response, not merged.
     */
    private List<ViewDeviceJson> viewDeviceJsonList = new ArrayList<>();
    /**
     * Handle of the current device list request, kept so that at most one request is live at a
     * time.
     */
    private Subscription deviceListSubscription; //设备列表请求

    /**
     * Opens this screen from the given activity without any extras.
     */
    public static void jump(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, CloudDeviceListActivity.class);
        fromActivity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below run after super.onCreate, so they depend on the layout named in
        // initRes already being in place by then.
        super.onCreate(savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cloud_get_device_status_refresh_layout);
        // A swipe runs the same loader as onResume, and every path through that loader ends by
        // stopping the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMineDeviceList();
            }
        });
        ListView listView = (ListView) findViewById(R.id.cloud_get_device_status_list_view);
        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);

        tipNoDeviceLLayout = findViewById(R.id.cloud_device_list_no_data_tip_l_layout);
    }

    @Override
    public void initRes() {
        // Supplies the layout and title through activityRes instead of calling setContentView
        // here.
        activityRes.setAvtivityView(R.layout.cloud_device_list_aty);
        activityRes.setName(getString(R.string.cloud_device_list_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including on return from the detail screen.
        getMineDeviceList(); //刷新设备列表
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending request keeps its callbacks from touching the views of a
        // destroyed activity.
        if (deviceListSubscription != null) {
            deviceListSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // No view id is handled here; every click falls through to default.
        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * 刷新设备列表,并获取云存储信息(重在获取云存储信息)
     */
    private void getMineDeviceList() {

        // In device mode no network request is made; the method only stops the refresh animation.
        if (AppCache.getInstance().isDeviceMode()) { //如果是设备模式
            Llog.debug("getCameraList   离线状态，停止刷新");
            OnRefreshComplete(); //刷新完毕
            return;
        }
        // Without a cached user, this screen closes, the login screen opens with
        // Camera2Fragment.class and 1, and a login-timeout message is shown.
        if (AppCache.getInstance().getUser() == null) { //没有登录过
            Llog.debug("getCameraList   没有查到本地缓存的用户信息， 那就跳转回登录界面");
            finish();

            LoginAty.jump(this, Camera2Fragment.class, 1);
            showMessage(getString(R.string.common_tip_login_timeout_relogin));
            return;
        }

        Llog.debug("getMineDeviceList   请求我的设备列表");
        UURequest uuRequest = new UURequest();
        List<QueryCondition> conditionList = new ArrayList<>();
        // The server filter is user_id equal to the cached user's id and relation_type equal to 0.
        conditionList.add(new QueryCondition(ConditionTypeEnum.EQUAL, "user_id", AppCache.getInstance().getUser().getUser_id()));
        conditionList.add(new QueryCondition(ConditionTypeEnum.EQUAL, "relation_type", Integer.valueOf(0)));
        uuRequest.setConditionList(conditionList);
        // Cancelling the previous request stops a late response from an older refresh from
        // overwriting the rows of a newer one.
        if (deviceListSubscription != null) {
            deviceListSubscription.unsubscribe();
        }
        // The network call runs on the IO scheduler, and callbacks run on the main thread because
        // they change views.
        deviceListSubscription = UUService.getInstance().createService(IDeviceRestful.class).deviceRelationLoad(uuRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<RowsObjBean<ViewDeviceJson>>>() {
                    @Override
                    public void onCompleted() {
                        Llog.debug("获取设备列表完成。");
                        OnRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged and end the spinner; nothing is shown to the user
                        // on this path.
                        Llog.debug("获取设备列表异常：" + e.toString());
                        OnRefreshComplete();
                    }

                    @Override
                    public void onNext(UUResponse<RowsObjBean<ViewDeviceJson>> response) {

                        Llog.debug("getCameraList   获取设备列表返回     处理:" + response);

                        // Error code 0 takes the success path; any other code is logged and passed
                        // to showMessage.
                        if (response.getErrorCode() == 0) {
                            Llog.debug("共有几个设备：" + (response.getObj() == null ? null : response.getObj().getTotal()));
                            RowsObjBean<ViewDeviceJson> rowsObjBean = response.getObj();

                            // A null payload and an empty row list are both treated as having no
                            // devices.
                            if (rowsObjBean == null || ValidatorUtil.isEmpty(rowsObjBean.getRows())) {
                                //没有自己绑定的设备
                                Llog.debug("getMineDeviceList    没有自己绑定的设备, 要做提示UI");
                                tipNoDeviceLLayout.setVisibility(View.VISIBLE);
                                // Passing null empties the adapter, so rows from an earlier
                                // refresh disappear.
                                myAdapter.setDataSource(null);
                            } else {
                                tipNoDeviceLLayout.setVisibility(View.GONE);
                                viewDeviceJsonList = rowsObjBean.getRows();
                                Llog.debug("获取用户名下设备云存储状态:" + viewDeviceJsonList.toString());
                                myAdapter.setDataSource(viewDeviceJsonList);
                            }
                        } else {
                            Llog.waring("getMineDeviceList  失败， errorCode = " + response.getErrorCode() + " ; errorMessage: " + response.getErrorMsg());
                            showMessage(response.getErrorCode());
                        }
                    }
                });


    }

    /**
     * 刷新结束，停下动画
     */
    private void OnRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);  //停止加载动画
    }


    class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        private List<ViewDeviceJson> dataList = new ArrayList<>();

        /**
         * Clears the adapter's list and copies in the new rows, treating null as empty, then
         * redraws. For example, 3 old rows and a 2-row source give getCount 2.
         */
        public void setDataSource(List<ViewDeviceJson> dataSource) {
            if (!ValidatorUtil.isEmpty(dataList)) {
                dataList.clear();
            }
            if (dataSource != null) {
                dataList.addAll(dataSource);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow a device across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; the holder is cached in
            // the tag so later binds skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cloud_item_check_device_status, null);
                viewHolder = new ViewHolder();
                viewHolder.cloudDeviceNameTV = (TextView) convertView.findViewById(R.id.cloud_item_device_name_tv);
                viewHolder.cloudDetailBtn = (Button) convertView.findViewById(R.id.cloud_item_detail_btn);
                viewHolder.cloudDevicePreviewIV = (ImageView) convertView.findViewById(R.id.cloud_item_device_preview_iv);
                viewHolder.cloudPlayIconIV = (ImageView) convertView.findViewById(R.id.cloud_item_device_play_icon_iv);
                viewHolder.cloudFishRLayout = convertView.findViewById(R.id.cloud_item_device_fish_preview_square_rlayout);
                viewHolder.cloudFishPreviewIV = (ImageView) convertView.findViewById(R.id.cloud_item_device_fish_preview_iv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ViewDeviceJson viewDeviceJson = dataList.get(position);

            boolean isFishDevice = viewDeviceJson.isFishDevice(); //是否是鱼眼设备
            // For fisheye devices the round layout is shown and the play icon hidden. Glide.clear
            // cancels any earlier load aimed at the main preview of a recycled row, so it cannot
            // overwrite the fisheye background set next.
            if (isFishDevice) {  //如果是鱼眼摄像机
                viewHolder.cloudFishRLayout.setVisibility(View.VISIBLE); //显示鱼眼的
                viewHolder.cloudPlayIconIV.setVisibility(View.GONE); // 发光圈
                Glide.clear(viewHolder.cloudDevicePreviewIV);
                viewHolder.cloudDevicePreviewIV.setImageResource(R.drawable.camera_list_preview_bg_fish_4p3);//鱼眼预览的背景图

            } else {  //普通摄像机
                // No Glide.clear is needed here, because the load below targets this same view and
                // replaces any earlier request on it.
                viewHolder.cloudFishRLayout.setVisibility(View.GONE); //隐藏鱼眼的
                viewHolder.cloudPlayIconIV.setVisibility(View.VISIBLE); //显示发光圈
                viewHolder.cloudDevicePreviewIV.setImageResource(R.drawable.camera_list_no_pic_normal);//普通预览的背景图
            }

            //加载预览图
            VideoRecordWithMp4 videoRecordWithMp4 = VideoRecordWithMp4.instance;
            // The preview file path is keyed by device id and comes from the recorder singleton.
            String picFilePath = videoRecordWithMp4.getDevicePicPath(viewDeviceJson.getDevice_id()); //图片路径
            boolean isPreviewPic = (new File(picFilePath)).exists(); // 是否存在摄像机的预览图

            // The last-modified time becomes the Glide signature. When the file is rewritten its
            // timestamp changes, so the cache key changes and the new picture loads instead of the
            // cached one. This signature is used only when the file exists.
            String picSign = String.valueOf(new File(picFilePath).lastModified());//图片的签名,图片唯一性标识，这里根据最后修改时间设置 自己做的签名
            Llog.debug(viewDeviceJson.getDevice_name() + " 设备预览图：" + picFilePath + ";是否存在：" + isPreviewPic + "; 签名：" + picSign);

            // The picture goes to the fisheye view for fisheye devices and to the main preview
            // otherwise. Loading with the application context ties the request to the app, not to
            // this activity.
            if (isPreviewPic) { //如果存在预览图
                Glide.with(AppComOne.getInstance()).load(picFilePath).dontAnimate()
                        .signature(new StringSignature(picSign))
                        .into(isFishDevice ? viewHolder.cloudFishPreviewIV : viewHolder.cloudDevicePreviewIV);

            } else {
                // Without a preview file, the no-picture drawable is loaded through Glide into the
                // same target, so it replaces any image a recycled row still showed.
                Glide.with(AppComOne.getInstance()).load(R.drawable.camera_list_no_pic_normal)
                        .dontAnimate()
                        .into(isFishDevice ? viewHolder.cloudFishPreviewIV : viewHolder.cloudDevicePreviewIV);
            }


            // Listeners are set again on every bind, so each one captures the device at the
            // current position rather than one from a recycled row.
            viewHolder.cloudDeviceNameTV.setText(viewDeviceJson.getDevice_name());
            //预览
            viewHolder.cloudDevicePreviewIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Llog.info("要进入云回放界面：" + String.valueOf(viewDeviceJson));
                    // Tapping the preview and tapping the detail button both open the same detail
                    // screen for this device.
                    CloudDeviceDetailAty.jump(context, viewDeviceJson);
                }
            });
            //详情
            viewHolder.cloudDetailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Llog.info("查看云存储详情按钮");
                    CloudDeviceDetailAty.jump(context, viewDeviceJson);
                }
            });


            return convertView;
        }

        /**
         * Each row view holds one holder, filled once when the view is inflated and reused on
         * every later bind.
         */
        private class ViewHolder {
            View cloudFishRLayout; //圆形的设备背景 (鱼眼)
            ImageView cloudDevicePreviewIV; //设备预览
            ImageView cloudPlayIconIV; //播放图标 (发光圈)
            ImageView cloudFishPreviewIV; //鱼眼设备的预览
            TextView cloudDeviceNameTV;//设备名称
            Button cloudDetailBtn;//设备详情
        }

    }
}
