/*
 * Browses, plays, downloads and deletes a device's cloud recordings in Aliyun OSS buckets, one day
 * at a time. The server first returns the bucket list, and each bucket's folders for the chosen
 * day are then listed page by page into the adapter, tracked by per-bucket markers that the date
 * picker resets. Picking an entry fetches its m3u8 playlist on a worker thread, rebuilds the
 * segment URLs through the AliyunManager, writes a local playlist and plays its file URI through
 * IJK, on a TextureView or, for fish devices, a SharkLibrary surface. Download and delete act on
 * the last picked entry.
 */
package arz.comone.ui.cloud.aliyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.CloudAliyunServerInfo;
import arz.comone.beans.CloudOrderBean;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.DDbUtils;
import arz.comone.player.Definition;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.cloud.CloudBuyMainActivity;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.DateUtil;
import arz.comone.utils.FileDownloadManager;
import arz.comone.utils.FileUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.CircleProgress;
import arz.comone.widget.ReplayCalendarPicker;
import arz.comone.widget.SmartToolbar;
import arz.comone.widget.ZoomTextureView;

import cn.fuego.uush.R;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.google.android.apps.muzei.render.GLTextureView;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.PlaylistWriter;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;
import com.iheartradio.m3u8.data.TrackInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.tony.sharklibrary.entrance.SharkHeader;
import com.tony.sharklibrary.entrance.SharkLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Takes the adapter's pick callback, the TextureView surface callbacks and SharkLibrary's surface
 * and status callbacks, so user picks and both drawing paths all reach this one activity, which
 * holds the only player field.
 */
public class ReplayCloudActivity extends BaseActivtiy implements View.OnClickListener, ReplayCloudAdapter.OnRecordVideoPickListener, TextureView.SurfaceTextureListener, SharkHeader.IOnSurfaceReadyCallback, SharkHeader.ISharkLibStatus {
    private ViewDeviceJson viewDeviceJson;
    private boolean isFishDevice = false;
    private CloudOrderBean cloudOrderBean; //续费所用云存储活动实体 唯一赋值地点（initRes）
    private ReplayCloudAdapter cloudVideoAdapter; // 每天的云视频列表
    private List<CloudAliyunServerInfo> aliyunServerInfos; //阿里云信息集合
    private AliyunManager aliyunManager;

    private String cloudLimit = "wait_none"; //云存储权限 初始等待网络 状态 （wait_none  w  rw） 由当前“活动”订单获得
    /**
     * Maximum number of folders asked of each bucket per listing. It is also compared with the
     * merged page size to decide whether paging ends, and it caps the single object listing used
     * when deleting.
     */
    private int pageSize = 1000; //云存储 查询
    /**
     * Moves forward by pageSize after each non-empty page and goes back to 0 when another day is
     * picked.
     */
    private int offset = 0; // 云存储游标
    /**
     * Where each bucket's next page of the day's folders starts: the NextMarker of its last
     * listing, or null once the bucket has been listed to its end. Cleared when another day is
     * picked.
     */
    private Map<String, String> bucketMarkers = new HashMap<>();
    /**
     * When this is still 0, an empty result means the whole day has no recordings; after that, an
     * empty page changes nothing.
     */
    private int cloudVideoTotalCounts = 0; //云视频个数（用于统计）

    private ZoomTextureView textureView;
    private View loadingLLayout;
    private ImageView loadingPreviewIV;
    private CircleProgress loadingProgress;

    private SmartToolbar smartToolbar; //智能栏
    private IjkMediaPlayer ijkMediaPlayer;
    private TextureView glTextureView; //全景播放窗口
    private SharkLibrary sharkLibrary;

    private ProgressBar videoProgressSB; //播放进度
    private TextView videoProgressTV; //播放进度 分钟数
    private TextView videoTotalLengthTV; //视频总时长
    private long videoDuraMills;//视频时长（毫秒）
    private Timer progressTimer; //播放器 进度条计时器
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so ticks posted from the timer's background thread update views on the main
     * thread.
     */
    private Handler videoProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 4951 is the code the progress timer sends, and any other code is ignored. The null
            // check covers ticks that arrive after releaseIJK has cleared the player.
            if (msg.what == 4951) {
                //设置进度条和文字
                if (ijkMediaPlayer != null) {
                    videoProgressTV.setText(DateUtil.mills2StringUTC(ijkMediaPlayer.getCurrentPosition(), "mm:ss"));
                    // onPrepared sets the seek bar maximum to the duration in milliseconds, so the
                    // position in milliseconds can be used as the progress without scaling.
                    videoProgressSB.setProgress((int) ijkMediaPlayer.getCurrentPosition());
                }
            }
        }
    };

    /**
     * Stays empty until the first video starts; stopIJKPlay reads it to decide whether the player
     * has anything to stop and reset.
     */
    private String mPlayUrl; // IJK播放用url
    /**
     * Set by onSurfaceReady for fish devices or by onSurfaceTextureAvailable otherwise, and given
     * to the player again in onPrepared.
     */
    private Surface mSurface; // IJK播放窗口

    /**
     * Set when a pick passes the permission check. parseM3u8ThenPlay stores the segment URLs on
     * it, download and delete both act on it, and a successful delete clears it.
     */
    private AliyunM3u8Obj currentCloudVideo = null; //当前选中的云视频

    //***** 日历选择
    private long currentZeroTimeUTC; //当前云视频选择日期 所在 当地零点UTC时间戳
    private TextView dateBtn;//日期选择按钮
    private TextView cloudBuyBtnTV; //续费按钮
    private TextView cloudEventCountTV; //云端事件数量
    private TextView cloudLeftDaysTV; //云视频剩余时间

    private boolean isNoEvent = false; //当前选中日期是否没有云视频
    private boolean isNoMoreData = false; //当前没有更多可翻页数据

    //是否是私有存储
    private boolean isPrivate = true;

    /**
     * initRes reads both extras back. The device must not be null because its fish flag is read
     * straight away, while a null order only means the cloud list is never requested.
     */
    public static void jump(Context context, ViewDeviceJson device, CloudOrderBean cloudOrderBean) {
        Intent intent = new Intent();
        intent.setClass(context, ReplayCloudActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("cloud_order", cloudOrderBean);
        context.startActivity(intent);
    }

    /**
     * Adds the buy layout to the base activity's button list, and onClick handles that id. The two
     * extras written by jump are read here, before any view is set up.
     */
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.replay_cloud_activity);
        activityRes.setName(getString(R.string.replay_cloud_aty_title));
        activityRes.getButtonIDList().add(R.id.replay_cloud_buy_btn_l_layout);

        cloudOrderBean = (CloudOrderBean) getIntent().getSerializableExtra("cloud_order");
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("device");
        isFishDevice = viewDeviceJson.isFishDevice();
    }

    /**
     * onSurfaceReady passes the surface to ijkMediaPlayer without a null check, so the player has
     * to exist before initViews can start the panorama library.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIJK();

        initViews();

        getSaveButton().setVisibility(View.GONE);
    }

    /**
     * Binds the views and starts the list load when an order is present. It sets up just one of
     * the two drawing paths: the SharkLibrary GL view for fish devices, or the zoomable
     * TextureView otherwise.
     */
    private void initViews() {
        loadingLLayout = findViewById(R.id.replay_loading_l_layout);
        loadingPreviewIV = findViewById(R.id.replay_loading_preview_iv);
        loadingProgress = findViewById(R.id.replay_loading_circle_progress);

        Button cloudSourceBtn = findViewById(R.id.replay_cloud_delete_video_btn);
        cloudSourceBtn.setOnClickListener(this);

        Button cloudDownloadBtn = findViewById(R.id.replay_cloud_definition_switch_btn_test);
        cloudDownloadBtn.setOnClickListener(this);

        //显示当前日期云视频事件总次数
        cloudEventCountTV = findViewById(R.id.replay_cloud_event_count_per_day_tv);

        //日历选择按钮
        dateBtn = findViewById(R.id.replay_cloud_calendar_pick_btn_tv);
        dateBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        dateBtn.setOnClickListener(this);
        currentZeroTimeUTC = DateUtil.getZeroTimeUTC(System.currentTimeMillis()); //初始日期为当天零点时间戳
        Llog.debug("当前日期零点时间戳：" + currentZeroTimeUTC);
        dateBtn.setText(DateUtil.DateToStringUTC(new Date(currentZeroTimeUTC), "yyyy-MM-dd"));

        //续费按钮
        cloudBuyBtnTV = findViewById(R.id.replay_cloud_buy_btn_tv);

        cloudLeftDaysTV = findViewById(R.id.replay_cloud_left_days_tv);

        RecyclerView recyclerView = findViewById(R.id.replay_cloud_recycler_view);
        // The constructor takes a span count and then an orientation. The library's constants give
        // VERTICAL the value 1 and HORIZONTAL the value 0, so the result is a single row that
        // scrolls horizontally.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(StaggeredGridLayoutManager.VERTICAL, StaggeredGridLayoutManager.HORIZONTAL));

        cloudVideoAdapter = new ReplayCloudAdapter(this);
        cloudVideoAdapter.setOnRecordVideoPickListener(this);
        cloudVideoAdapter.setFishDevice(isFishDevice);
        // Loading more lists the next page of each bucket for the current day and appends the
        // result to the adapter.
        cloudVideoAdapter.setOnLoadMoreListener(new ReplayCloudAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                Llog.debug("加载下一页");
                // getCloudVideoList reads the first entry of aliyunServerInfos, so a load-more
                // only works after getCloudAddrs has filled that list.
                getCloudVideoList();
            }
        });
        recyclerView.setAdapter(cloudVideoAdapter);

        // Without an order the server list is never fetched, so aliyunServerInfos stays null and
        // no recordings are listed.
        if (cloudOrderBean != null) {
            getCloudAddrs(cloudOrderBean);
        }

        smartToolbar = findViewById(R.id.replay_cloud_smart_tool_bar);
        smartToolbar.setFishDeviceType(isFishDevice);
        smartToolbar.setOnEventListener(new SmartToolbar.OnEventListener() {
            @Override
            public void onDefinitionEvent(Definition newPlayDef) {
            }

            @Override
            public void onSharkEvent(SharkHeader.SharkStatusType sharkStatus) {
                Llog.debug("智能栏 全景操作回调：" + sharkStatus);
                // Panorama commands are dropped until initSharkLib has created the library, which
                // may first have to wait for the distortion request.
                if (sharkLibrary != null) {
                    sharkLibrary.dealCommand(sharkStatus, ReplayCloudActivity.this);
                }
            }
        });
        // Fish devices draw through the GL view once their distortion parameters are known.
        // textureView stays null for them, which is why the video-size listener checks
        // isFishDevice.
        if (isFishDevice) {
            Llog.debug("全景设备");
            findViewById(R.id.replay_cloud_texture_view).setVisibility(View.GONE);
            initSharkWithArgument();
        } else {
            textureView = findViewById(R.id.replay_cloud_texture_view);
            textureView.setSurfaceTextureListener(this);
        }

        videoProgressSB = findViewById(R.id.replay_cloud_progress_seek_bar);
        videoProgressTV = findViewById(R.id.replay_cloud_progress_tv);
        videoTotalLengthTV = findViewById(R.id.replay_cloud_total_length_tv);
    }

    /**
     * Sends the order to the server and keeps the returned bucket list, and only then starts the
     * first listing. The error callback is empty, so a failed request leaves aliyunServerInfos
     * null and the list empty.
     */
    private void getCloudAddrs(CloudOrderBean cloudOrderBean) {
        Llog.info("根据地址简码获取云存储地址信息");

        UURequest uuRequest = new UURequest();
        uuRequest.setObj(cloudOrderBean);

        UUService.getInstance()
                .createService(IDeviceRestful.class)
                .getCloudAddrs(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<List<CloudAliyunServerInfo>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(UUResponse<List<CloudAliyunServerInfo>> listUUResponse) {
                        aliyunServerInfos = listUUResponse.getObj();
                        Llog.info("根据地址简码查询云服务器信息：" + aliyunServerInfos.toString());

                        // The first listing of today's recordings starts only here. Load-more and
                        // the date picker both depend on aliyunServerInfos having been set by this
                        // reply.
                        getCloudVideoList();

                    }
                });
    }

    /**
     * 获取绑定了云存储的设备的云存储相关信息
     *
     * @param viewDeviceJson 根据设备实体 获取 服务器保存的云存储订单信息。
     */
    private void getDeviceCloudInfos(ViewDeviceJson viewDeviceJson) {
        // Called from onResume, so the permission and the days-left text are refreshed each time
        // the screen comes back to the front.
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);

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

                    }

                    @Override
                    public void onNext(UUResponse<List<CloudOrderBean>> response) {
                        List<CloudOrderBean> cloudOrders = response.getObj();
                        // With no orders, cloudLimit keeps wait_none, and onRecordVideoPick keeps
                        // ignoring taps.
                        if (cloudOrders == null || cloudOrders.isEmpty()) {
                            Llog.debug("没有云存储相关信息");

                        } else {
                            Llog.debug("云存储信息:" + response.toString());
                            //列表中第一个元素为当前“活动”订单
                            CloudOrderBean cloudOrderBeanCurrent = cloudOrders.get(0);
                            Llog.debug("第一个活动订单：" + cloudOrderBeanCurrent.toString() + "\n*** 订单结束时间：" + DateUtil.mills2StringUTC(cloudOrderBeanCurrent.getEnd_time() * 1000L, "yyyy.MM.dd") + "； 读写权限：" + cloudOrderBeanCurrent.getMeal_type().getAccess_type());

                            //刷新读写权限
                            cloudLimit = cloudOrderBeanCurrent.getMeal_type().getAccess_type();
                            // Only w blocks viewing in onRecordVideoPick. wait_none ignores taps,
                            // and any other value lets the video play.
                            if (cloudOrderBeanCurrent.getMeal_type().getAccess_type().equals("w")) {
                                Llog.waring("当前的活动订单显示，用户不能观看云存储视频");
                            }

                            //查询当前云存储剩余时间 UTC
                            CloudOrderBean cloudOrderBean = cloudOrders.get(cloudOrders.size() - 1);
                            Llog.debug("最后一个活动订单：" + cloudOrderBean.toString());
                            long currentTimeMills = System.currentTimeMillis();
                            // The order's end time is in seconds, so it is multiplied by 1000 to
                            // compare it with the clock in milliseconds.
                            long endTimeMills = cloudOrderBean.getEnd_time() * 1000L;
                            long millisPerDay = 1 * 24 * 60 * 60 * 1000;
                            // Partial days are rounded up. An end 36 hours away gives 129,600,000
                            // / 86,400,000 = 1.5, which is shown as 2. An end 12 hours in the past
                            // gives ceil(-0.5), which casts to 0.
                            int days = (int) (Math.ceil((endTimeMills - currentTimeMills) * 1.0f / (millisPerDay)));
                            cloudLeftDaysTV.setText(getString(R.string.cloud_replay_left_time_days) + String.valueOf(days) + getString(R.string.unit_day));
                            cloudBuyBtnTV.setText(getString(R.string.cloud_replay_renewal));
                        }
                    }
                });
    }

    @Override
    public void onSharkStatus(SharkHeader.SharkStatusType sharkStatusType) {
        Llog.debug("全景库回调:" + sharkStatusType);
        smartToolbar.refreshSharkUI(sharkStatusType);
    }

    /**
     * Uses distortion parameters saved in the local database for this device if there are any, and
     * fetches them from the server otherwise. If the request fails, the library is never started
     * and no panorama surface reaches the player.
     */
    private void initSharkWithArgument() {
        //详情第一次进入时 进行畸变参数的请求
        DistortionBean distortionBean = DDbUtils.findDistortion(ReplayCloudActivity.this.viewDeviceJson);
        if (distortionBean != null) {
            Llog.debug("本地有畸变参数，直接初始化");
            initSharkLib(distortionBean.getParam_content());
        } else {
            UURequest uuRequest = new UURequest();
            uuRequest.setObj(ReplayCloudActivity.this.viewDeviceJson);
            UUService.getInstance().createService(IDeviceRestful.class)
                    .getFishArgument(uuRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            Llog.waring("可以在这里让进度条显示。");
                        }
                    })
                    .subscribe(new Subscriber<UUResponse<DistortionBean>>() {

                        @Override
                        public void onCompleted() {
                            //todo 可以在这里把后台的进度条隐藏。
                            Llog.waring("***** retrofit 操作完成。");
                        }

                        @Override
                        public void onError(Throwable e) {
                            //todo 可以在这里对错误 e 做弹窗提示。
                            Llog.waring("***** retrofit 操作异常：" + e.toString());
                        }

                        @Override
                        public void onNext(UUResponse<DistortionBean> response) {
                            Llog.waring("***** retrofit 返回：" + response.toString());
                            // The response object must be non-null. Its param_content string is
                            // passed to SharkLibrary without being read here.
                            String distortion = response.getObj().getParam_content();
                            Llog.waring("***** retrofit 解析畸变参数：" + distortion);
                            initSharkLib(distortion);
                        }
                    });
        }
    }

    /**
     * Shows the GL view and starts SharkLibrary on it with this activity. onResume is called at
     * once because a network reply can arrive after the activity's own onResume has already run,
     * and that call skips a library that was still null at the time.
     */
    private void initSharkLib(String distortion) {
        glTextureView = (GLTextureView) findViewById(R.id.replay_cloud_gl_texture_view);
        glTextureView.setVisibility(View.VISIBLE);
        sharkLibrary = SharkLibrary.initForVideo(this, distortion, R.id.replay_cloud_gl_texture_view, true);
        sharkLibrary.onResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Llog.debug("******** 云回放界面onResume ***********");
        if (sharkLibrary != null) {
            sharkLibrary.onResume(this);
        }
        getDeviceCloudInfos(viewDeviceJson); //查询云存储信息
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sharkLibrary != null) {
            sharkLibrary.onPause(this);
        }
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        Llog.debug("全景库的surface is ready");
        // Panorama path: the library hands over its surface, and the player is pointed at it.
        mSurface = surface;
        ijkMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Plain path: the TextureView's texture is wrapped in a new Surface each time it becomes
        // available.
        mSurface = new Surface(surface);
        // The player was released with the previous surface; a new one takes this surface.
        if (ijkMediaPlayer == null) {
            initIJK();
        }
        ijkMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released first so it stops drawing into the surface. Returning false tells
        // TextureView not to release the SurfaceTexture itself.
        releaseIJK();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does nothing if the surface callback has already released the player. Stopping the timer
        // means no more ticks are posted to the handler.
        releaseIJK();
        stopProgressTimer();

        //释放全景库
        if (sharkLibrary != null) {
            sharkLibrary.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replay_cloud_buy_btn_l_layout:
                Llog.debug("续费");
                CloudBuyMainActivity.jump(this, viewDeviceJson);
                // This screen closes after opening the purchase screen, so leaving purchase does
                // not return here.
                finish();
                break;
            case R.id.replay_cloud_calendar_pick_btn_tv:
                Llog.debug("选择云视频日期，之后进行查询");
                showDatePickPopWin();
                break;
            case R.id.replay_cloud_definition_switch_btn_test:
                Llog.debug("下载按钮");
                cloudDownloadVideo();
                break;
            case R.id.replay_cloud_delete_video_btn:
                tip2Delete();
                break;
        }
    }

    private void showDatePickPopWin() {
        new ReplayCalendarPicker(this, dateBtn, new ReplayCalendarPicker.DatePickerListener() {
            @Override
            public void onPick(long pickTimeMills) {
                Llog.debug("选择的日期零点时间戳：" + pickTimeMills);
                // A value of 0 is treated as no pick, and picking the day already shown does not
                // reload it.
                if (pickTimeMills != 0 && pickTimeMills != currentZeroTimeUTC) {
                    currentZeroTimeUTC = pickTimeMills; //更新当前日期
                    dateBtn.setText(DateUtil.DateToStringUTC(new Date(currentZeroTimeUTC), "yyyy-MM-dd"));//更换按钮文字日期

                    offset = 0;
                    // The markers must be cleared. Otherwise the new day would resume from the old
                    // day's NextMarker, and buckets that were finished on the old day would be
                    // skipped.
                    bucketMarkers.clear();
                    cloudVideoTotalCounts = 0;
                    cloudVideoAdapter.cleanDatas(); // 清空当前Adapter列表
                    getCloudVideoList();//开始获取新一天的视频
                }
            }
        })
                .showAsDropDown();
    }

    private void loadingVideo() {
        loadingLLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.startAnimate();
    }

    /**
     * Unlike loadVideoFailed, a successful load also hides the preview image.
     */
    private void loadVideoSuccess() {
        loadingPreviewIV.setVisibility(View.GONE);
        loadingLLayout.setVisibility(View.GONE);
        loadingProgress.stopAnimate();
    }

    private void loadVideoFailed() {
        loadingLLayout.setVisibility(View.GONE);
        loadingProgress.stopAnimate();
    }

    @Override
    public void onRecordVideoPick(final View v, AliyunM3u8Obj cloudVideo, int position) {
        Llog.debug("点击云视频：" + cloudVideo.toString());
        // cloudLimit stays wait_none until getDeviceCloudInfos receives at least one order, so
        // taps made before that are ignored.
        if (cloudLimit.equals("wait_none")) {
            Llog.debug("暂时禁止点击视频操作");
        } else if (cloudLimit.equals("w")) {
            Llog.debug("应该是赠送的云卡，只写权限，用户不能观看或下载云视频");
            // 弹出对话框等待用户选择：  1、取消；  2、同意舍弃赠送的云卡，购买正式版云存储服务。
            new DialogUUCommon(this).showWarning(getString(R.string.replay_cloud_tip_gift_combo_permission), getString(R.string.replay_cloud_tip_gift_combo_buy_now), new DialogUUCommon.OnDialogPickListener() {
                @Override
                public void onConfirm(View view) {
                    Llog.debug("用户同意舍弃赠送的云卡，购买正式版云存储服务");
                    CloudBuyMainActivity.jump(ReplayCloudActivity.this, viewDeviceJson);
                    finish();
                }

                @Override
                public void onCancel(View view) {
                    Llog.debug("用户取消购买正式版云存储服务");
                }
            });
        } else {
            Llog.debug("调试版本，赠送云卡，但能观看");
            //直接播放视频
            currentCloudVideo = cloudVideo;
            // The playlist is fetched over the network, which Android does not allow on the main
            // thread. The runnable reads currentCloudVideo when it runs rather than when the pick
            // happened, so a later pick made before it starts replaces the video it parses.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    parseM3u8ThenPlay(currentCloudVideo);
                }
            }).start();
        }

    }

    private void startPlayVideo(String playUrl) {
        // Runs before mPlayUrl is overwritten, because stopIJKPlay checks the old value to decide
        // whether the player needs resetting before it takes a new data source.
        stopIJKPlay();
        mPlayUrl = playUrl;
        startIJKPlay(mPlayUrl);
    }

    /**
     * Builds a player with hardware decoding and attaches its listeners. It is called at creation
     * and again when a new TextureView surface arrives after releaseIJK has cleared the field.
     */
    private void initIJK() {
        ijkMediaPlayer = new IjkMediaPlayer();

        // 启用 硬解
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 60);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Llog.waring("ijk is ready");

                // The duration in milliseconds drives the total-length label, the seek bar maximum
                // and the timer period chosen in startProgressTimer.
                videoDuraMills = ijkMediaPlayer.getDuration();
                videoTotalLengthTV.setText(DateUtil.mills2StringUTC(videoDuraMills, "mm:ss"));
                videoProgressSB.setMax((int) videoDuraMills);
                Llog.waring("云视频时长(秒)：" + (videoDuraMills / 1000));

                //图像显示区域重置为默认窗口
                ijkMediaPlayer.setSurface(mSurface);

                loadVideoSuccess();

                // 开始计时器
                startProgressTimer();
            }
        });

        ijkMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                Llog.waring("ijk video size changed, width=" + width + " ,height=" + height);
                //调整窗口比例
                if (!isFishDevice) {
                    // textureView is null on fish devices, so aspect correction applies only to
                    // the plain path.
                    textureView.adjustAspectRatio(width, height);
                }
            }
        });

        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                String errorText = "Play Error what=" + what + "  ,extra=%d" + extra;
                Llog.error("播放器错误, Play Error what=" + what + "  ,extra=%d" + extra);
                TipToast.show(ReplayCloudActivity.this, getString(R.string.replay_cloud_tip_play_error));
                return true; //返回 true 说明已处理掉这个错误，它不会再调回 OnCompletionListener
            }
        });

        ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Llog.waring("云视频播放完毕。");
                // Stops the ticks and sets the progress display back to zero. The player itself is
                // left as it is until the next pick or release.
                stopProgressTimer();
                videoProgressTV.setText("00:00");
                videoProgressSB.setProgress(0);
            }
        });


    }

    /**
     * 目前播放器只负责播放。
     * 但后续考量 播放器查缓存，缓存有则直接播放，没有则请求下载。
     *
     * @param playUrl
     */
    private void startIJKPlay(String playUrl) {
        Llog.waring("开始播放视频   url：" + playUrl);

        Uri uri = Uri.parse(playUrl);
        if (uri != null) {
            try {
                // The data source is a local playlist file whose entries are http(s) segment URLs,
                // so both the file protocol and the network protocols must be on the list the
                // player may open.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "crypto,file,http,https,tcp,tls,udp");
                ijkMediaPlayer.setDataSource(uri.toString());
                // prepareAsync returns at once. onPrepared later hides the loading view and starts
                // the progress timer.
                ijkMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ijkMediaPlayer.start();
        }
    }

    /**
     * 进度条UI控制。
     */
    private void startProgressTimer() {
        // A cancelled Timer cannot take new tasks, so stopProgressTimer drops it and the next call
        // here builds a fresh one.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        // Example: a 45,000 ms video ticks every 500 ms, and a 20,000 ms video ticks every 200 ms.
        // Each tick only posts a message, and the handler reads the position on the main thread.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                videoProgressHandler.sendEmptyMessage(4951);
            }
        }, 0, videoDuraMills > 30 * 1000 ? 500 : 200);//刷新进度条频率：视频长度大于30秒时，每500ms刷新一次进度；否则每200ms刷新一次进度条。
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void stopIJKPlay() {
        Llog.waring("停止播放云视频，准备切换播放地址");
        // pause, stop and reset return the player to its idle state so setDataSource can be called
        // again. Before the first play nothing is done.
        if (!TextUtils.isEmpty(mPlayUrl)) {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.pause();
                ijkMediaPlayer.stop();
                ijkMediaPlayer.reset();
            }
        }
    }

    /**
     * pause and stop run only while playing, but reset and release always run. The field is then
     * nulled so onSurfaceTextureAvailable knows to build a new player and later calls skip it.
     */
    private void releaseIJK() {
        Llog.waring("释放IJK");
        if (ijkMediaPlayer != null) {
            if (ijkMediaPlayer.isPlaying()) {
                Llog.debug("暂停ijk");
                ijkMediaPlayer.pause();
                Llog.debug("停止ijk");
                ijkMediaPlayer.stop();
            }
            ijkMediaPlayer.reset();
            ijkMediaPlayer.setSurface(null);
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
    }

    /**
     * 解析m3u8文件存到本地，通过uri进行播放
     *
     * @param m3u8Obj 当前选用的云视频
     */
    private synchronized List<String> parseM3u8ThenPlay(AliyunM3u8Obj m3u8Obj) {
        // The method is synchronized on the activity, so picks made in quick succession are parsed
        // one at a time, and each one overwrites the same cache playlist file.
        Llog.info("准备解析m3u8 url: " + m3u8Obj);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingVideo();
            }
        });
        List<String> tsUrls = new ArrayList<>();
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            // Any failure before the local file is written, from connecting to parsing or building
            // the segment keys, ends in the outer catch, which hides the loading view and shows a
            // play error.
            URL url = new URL(m3u8Obj.getM3u8Url());
            // m3u8 此时是私有签名地址
            connection = (HttpURLConnection) url.openConnection();
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                Llog.info("有响应");
                // m3u8-parser
                PlaylistParser playlistParser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8);
                Playlist aliyunPlaylist = playlistParser.parse();


                List<TrackData> data = aliyunPlaylist.getMediaPlaylist().getTracks();
                Llog.waring("切片数量：" + data.size());
                List<TrackData> aliyunTracks = new ArrayList();
                List<String> aliyunTsUrls = new ArrayList<>();
                // When isPrivate is set, each segment gets a URL from presignConstrainedObjectURL
                // for its object key. The new URLs are also kept on the picked object, which is
                // what cloudDownloadVideo later needs.
                if (isPrivate) {
                    for (TrackData trackData : data) {
                        String[] strings = trackData.getUri().split("/");
                        // The key is the last four slash-separated parts of the segment URI: for
                        // a/b/c/d/e/f.ts it is c/d/e/f.ts. A URI with fewer than four parts
                        // throws, and the error ends in the outer catch.
                        String objKey = strings[strings.length - 4] + "/" + strings[strings.length - 3] + "/" + strings[strings.length - 2] + "/" + strings[strings.length - 1];
                        float duration = trackData.getTrackInfo().duration;
                        String tsUrl = aliyunManager.presignConstrainedObjectURL(m3u8Obj.getBucketName(), objKey, 30 * 60);
                        // Each segment keeps its duration, but its title is replaced with an empty
                        // string.
                        TrackData trackDataNew = new TrackData.Builder().withTrackInfo(new TrackInfo(duration, "")).withUri(tsUrl).build();
                        aliyunTracks.add(trackDataNew);
                        aliyunTsUrls.add(tsUrl);
                    }
                    Llog.waring("解析后，新建切片数量：" + aliyunTracks.size());
                    //记录ts对应的url
                    m3u8Obj.setTsUrls(aliyunTsUrls);
                } else {
                    // Without isPrivate, the parsed tracks are kept as they are and no segment
                    // URLs are recorded for download.
                    aliyunTracks.addAll(data);
                }


                inputStream.close();
                FileOutputStream fileOutputStream = null;
                // 写私有地址
                final File m3u8File = new File(AppCache.getInstance().getCloudM3u8CacheFilePath());
                try {
                    // Every play uses one cache path, so the previous playlist is deleted before
                    // the new one is written.
                    if (m3u8File.exists()) {
                        Llog.info("m3u8文件已存在");
                        m3u8File.delete();
                    }
                    boolean isCreated = m3u8File.createNewFile();
                    Llog.info("m3u8文件创建是否成功：" + isCreated);
                    fileOutputStream = new FileOutputStream(m3u8File);

                    // The rebuilt playlist copies the parsed one and swaps in the new track list.
                    MediaPlaylist aliyunMediaPlaylist = aliyunPlaylist.getMediaPlaylist().buildUpon().withTracks(aliyunTracks).build();
                    com.iheartradio.m3u8.data.Playlist playlist = aliyunPlaylist.buildUpon().withMediaPlaylist(aliyunMediaPlaylist).build();
                    PlaylistWriter aliyunWriter = new PlaylistWriter(fileOutputStream, Format.EXT_M3U, Encoding.UTF_8);
                    // Without isPrivate, the parsed playlist is written unchanged.
                    aliyunWriter.write(!isPrivate ? aliyunPlaylist : playlist);

                    // 刷新媒体库 用file Uri
                    Llog.info("刷新媒体库，file: " + m3u8File.getAbsolutePath());
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(m3u8File));
                    AppComOne.getInstance().sendBroadcast(scanIntent);

                    //跳转ijk播放
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The player and the views are only touched from the main thread. The
                            // file URI points at the playlist just written.
                            startPlayVideo(Uri.fromFile(m3u8File).toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while writing is only logged here: the loading view stays up and
                    // playback does not start.
                    Llog.info("写本地m3u8文件异常：" + e.toString());
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    tsUrls = null;
                }
                return tsUrls;
            } else {
                Llog.info("输入流为 null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadVideoFailed();
                    TipToast.show(ReplayCloudActivity.this, getString(R.string.replay_cloud_tip_play_error));
                }
            });
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * 获取对应bucket的所有m3u8视频列表
     *
     * @param listObjects
     * @return List<AliyunM3u8Obj>
     */
    private List<AliyunM3u8Obj> getM3u8List(ListObjectsResult listObjects) {
        List<AliyunM3u8Obj> aliyunM3u8Objs = new ArrayList<>();
        try {
            // Each common prefix is one recording folder of the day, and its playlist and cover
            // sit under fixed names inside that folder.
            for (String commonPrefix : listObjects.getCommonPrefixes()) {
                Llog.w("getM3u8List ---  commonPrefix: " + commonPrefix);
                //对象名 commonPrefix + "kwlive.m3u8"
                String m3u8ObjKey = commonPrefix + "kwlive.m3u8";
                String coverObjKey = commonPrefix + "kwcover.jpg";

                String m3u8Url;
                String coverUrl;
                // Both links are made with 30 * 60 as the expiry argument, and the cover link is
                // made even if the folder has no cover object.
                m3u8Url = aliyunManager.presignConstrainedObjectURL(listObjects.getBucketName(), m3u8ObjKey, 30 * 60);
                coverUrl = aliyunManager.presignConstrainedObjectURL(listObjects.getBucketName(), coverObjKey, 30 * 60);

                String[] temps = commonPrefix.split("/");
                // A prefix such as a/b/123/ splits into a, b and 123, because split drops trailing
                // empty strings, so the timestamp is 123. A non-numeric last part throws
                // NumberFormatException, which the catch below does not handle.
                long timestamp = Long.valueOf(temps[temps.length - 1]);
                AliyunM3u8Obj m3u8Obj = new AliyunM3u8Obj();

                m3u8Obj.setObjKey(m3u8ObjKey);
                m3u8Obj.setM3u8Url(m3u8Url);
                m3u8Obj.setCoverUrl(coverUrl);
                m3u8Obj.setBucketName(listObjects.getBucketName());
                m3u8Obj.setTimestamp(timestamp);
                m3u8Obj.setViewDeviceJson(viewDeviceJson);

                aliyunM3u8Objs.add(m3u8Obj);
                Llog.w("getM3u8List ---  aliyunM3u8Objs.add(m3u8Obj):  " + m3u8Obj);
            }
        } catch (ClientException e) {
            // A signing failure stops the loop, and the entries built before it are still
            // returned.
            e.printStackTrace();
        }

        return aliyunM3u8Objs;
    }

    /**
     * 获取有查询权限的云存储信息
     */
    private void getCloudVideoList() {
        // A new manager is built from the first server entry on every call, whether first load,
        // load-more or day change, and that one manager is then used for every bucket.
        // aliyunServerInfos must hold at least one entry.
        aliyunManager = new AliyunManager(aliyunServerInfos.get(0));

        // 依次拉取各bucket中设备当天的目录
        getAliyunRxJava2(viewDeviceJson.getDevice_id(), currentZeroTimeUTC);
    }

    /**
     * Lists the day's folder in each bucket one after another on an io thread, each from where its
     * last page ended, skipping buckets that throw. The results are merged, sorted newest first
     * and emitted once.
     */
    private void getAliyunRxJava2(final String deviceID, final long pickTime) {
        Observable.create(new Observable.OnSubscribe<List<AliyunM3u8Obj>>() {
            @Override
            public void call(Subscriber<? super List<AliyunM3u8Obj>> subscriber) {
                List<AliyunM3u8Obj> aliyunM3u8Objs = new ArrayList<>();
                Llog.info("新的查询  前");
                ListObjectsResult resultTemp;
                List<AliyunM3u8Obj> aliyunM3u8ObjsTemp;
                // Buckets are listed one after another on the io thread. Their order here does not
                // matter, because the merged result is sorted afterwards.
                for (CloudAliyunServerInfo aliyunServerInfo : aliyunServerInfos) {
                    String bucket = aliyunServerInfo.getBucket_name();
                    // A bucket listed to its end has no more folders for the day.
                    if (bucketMarkers.containsKey(bucket) && bucketMarkers.get(bucket) == null) {
                        continue;
                    }
                    try {
                        // For a bucket not yet listed today the marker is null. Each call asks for
                        // at most pageSize folders under the device and the day string.
                        resultTemp = aliyunManager.listFoldersSync(deviceID, DateUtil.mills2StringUTC(pickTime, "yyyy-MM-dd"), bucket, bucketMarkers.get(bucket), pageSize);
                        // The marker is stored before the folders are converted. A bucket whose
                        // listing throws keeps its old marker, so the next load retries it from
                        // the same place.
                        bucketMarkers.put(bucket, resultTemp.isTruncated() ? resultTemp.getNextMarker() : null);
                        aliyunM3u8ObjsTemp = getM3u8List(resultTemp);
                        aliyunM3u8Objs.addAll(aliyunM3u8ObjsTemp);
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    } catch (ClientException e) {
                        e.printStackTrace();
                    }
                }
                Llog.info("新的查询  后");
                Collections.sort(aliyunM3u8Objs, new Comparator<AliyunM3u8Obj>() {
                    @Override
                    public int compare(AliyunM3u8Obj o1, AliyunM3u8Obj o2) {
                        // Sorts newest first: a larger timestamp comes ahead, so 200 is placed
                        // before 100.
                        return (int) (o2.getTimestamp() - o1.getTimestamp());
                    }
                });
                Llog.info("新的查询  排序后:" + aliyunM3u8Objs.toString());
                // The merged list from all buckets is emitted in one piece, and it may be empty.
                subscriber.onNext(aliyunM3u8Objs);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AliyunM3u8Obj>>() {
                    @Override
                    public void onCompleted() {
                        Llog.waring("RxJava --- RxJava查询完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Llog.waring("RxJava --- RxJava查询失败");
                    }

                    @Override
                    public void onNext(List<AliyunM3u8Obj> aliyunM3u8Objs) {
                        int size = aliyunM3u8Objs.size();
                        Llog.waring("RxJava --- 总查询返回， aliyunM3u8Objs.size() = " + size + ";   aliyunM3u8Objs: " + aliyunM3u8Objs);
                        // An empty result means no recordings today only while nothing has been
                        // shown for this day yet. An empty later page changes nothing.
                        if (size <= 0) {
                            // 没有更多数据
                            // 判断是否是日历切换，没有视频
                            if (cloudVideoTotalCounts <= 0) {
                                Llog.waring("RxJava --- 查询转存储 判断结果  今天没有云录像事件");
                                isNoEvent = false;
                                cloudVideoAdapter.setNoMoreDate(true);
                                tipNoEvent();
                                cloudEventCountTV.setText(R.string.replay_cloud_no_event);

                            }


                        } else {
                            // size is the sum over all buckets, while pageSize is a limit for each
                            // bucket. Two buckets returning 600 and 300 give 900, which ends
                            // paging. Returns of 600 and 500 give 1100, which keeps paging open.
                            if (size < pageSize) {
                                Llog.waring("RxJava --- 没有更多数据了");
                                TipToast.show(ReplayCloudActivity.this, getString(R.string.replay_cloud_no_more_data));
                                cloudVideoAdapter.setNoMoreDate(true);
                            }

                            cloudVideoTotalCounts += size;
                            // The label shows the running total across all pages of the day, not
                            // the size of this page.
                            String countStr = String.format(getString(R.string.replay_cloud_event_total), cloudVideoTotalCounts);
                            cloudEventCountTV.setText(countStr);
                            Llog.waring("RxJava --- syncListObjects   Success!,  totalSize = " + cloudVideoTotalCounts);
                            offset += pageSize;
                            //todo 之后 列表更新。

                            cloudVideoAdapter.appendCloudVideos(aliyunM3u8Objs);
                        }
                    }
                });
    }

    private void cloudDownloadVideo() {
        // Segment URLs exist only after the picked video was parsed with isPrivate set, so a video
        // must have been opened before it can be downloaded.
        if (currentCloudVideo == null || currentCloudVideo.getTsUrls() == null || currentCloudVideo.getTsUrls().size() <= 0) {
            Llog.debug("下载云视频请先选择一个视频");
            new DialogUUCommon(this).showFailConfirm(getString(R.string.replay_cloud_tip_how_to_download));
        } else {
            busyingNoBack(getString(R.string.replay_cloud_tip_downloading_video));
            Llog.info("准备进行ts切片的下载,  cloudVideo:" + currentCloudVideo.toString());

            // Each segment URL is downloaded by FileDownloadManager. Every finished task carries
            // an AlbumJson tag whose album id is checked below.
            FileDownloadManager.getInstance().downloadTsVideos(currentCloudVideo, new FileDownloadManager.MyFileDownloadListener() {
                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    super.error(task, e);
                    Llog.debug("下载文件失败，" + task.getPath());
                    busyFinish();
                    new DialogUUCommon(ReplayCloudActivity.this).showFailConfirm(getString(R.string.replay_cloud_tip_download_failed));
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    super.progress(task, soFarBytes, totalBytes);
                    Llog.debug("下载文件进度：" + soFarBytes + "/" + totalBytes);
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    final AlbumJson cloudTsAlbum = (AlbumJson) task.getTag();
                    Llog.i("切片下载完成：" + cloudTsAlbum.toString());


                    //若是最后一个切片下载完成
                    if (cloudTsAlbum.getAlbum_id() >= currentCloudVideo.getTsUrls().size() - 1) {
                        Llog.info("全部切片下载完成");
                        busyFinish();
                        new DialogUUCommon(ReplayCloudActivity.this).showSuccessConfirm(getString(R.string.replay_cloud_tip_download_success));

                        // The merge and the database write run off the main thread, and the
                        // success dialog is shown before the merge finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                //按切片序号顺序拼接切片（文件名 Cloud_temp_<序号>.ts，序号即播放列表顺序）
                                String folderPath = AppCache.getInstance().getCloudTsCacheFolderPath(currentCloudVideo);
                                File[] files = new File(folderPath).listFiles();
                                List<File> fileList = new ArrayList<>();
                                for (File file : files) {
                                    fileList.add(file);
                                }
                                Collections.sort(fileList, new Comparator<File>() {
                                    @Override
                                    public int compare(File o1, File o2) {
                                        // Sorts by the digits in each file name, so
                                        // Cloud_temp_2.ts comes before Cloud_temp_10.ts, which a
                                        // text sort would reverse. A name with no digits makes
                                        // parseInt throw.
                                        return Integer.parseInt(o1.getName().replaceAll("\\D", "")) - Integer.parseInt(o2.getName().replaceAll("\\D", ""));
                                    }
                                });
                                int index = 0;
                                for (File f : fileList) {
                                    Llog.i("索引：" + (index++) + "th,   path: " + f.getPath());
                                }

                                String cloudVideoPath = AppCache.getInstance().getCloudVideoFilePath(currentCloudVideo);
                                File dstFile = new File(cloudVideoPath);
                                // An earlier merge of the same video is deleted so the new merge
                                // starts from an empty file.
                                if (dstFile.exists()) {
                                    dstFile.delete();
                                }
                                File file = FileUtil.mergeFilesByChannel(fileList, dstFile);
                                // Only a merged file is recorded. The tag's album gets the merged
                                // path as both its video path and its picture path, and an index
                                // entry copies its fields before both are saved together.
                                if (file != null) {
                                    cloudTsAlbum.setVideoPath(file.getAbsolutePath());
                                    cloudTsAlbum.setPicPath(file.getAbsolutePath());
                                    //封装成专属 索引实体
                                    AlbumIndexBean albumIndexBean = new AlbumIndexBean();
                                    albumIndexBean.setAlbumIndexType(cloudTsAlbum.getType());
                                    albumIndexBean.setAlbumIndexUserName(cloudTsAlbum.getUser_name());
                                    albumIndexBean.setAlbumIndexIsReceived(true);
                                    albumIndexBean.setAlbumIndexDate(cloudTsAlbum.getAlbum_date());
                                    albumIndexBean.setAlbumIndexTime(cloudTsAlbum.getAlbum_time());
                                    albumIndexBean.setAlbumIndexPath(cloudTsAlbum.getVideoPath());
                                    albumIndexBean.setEventTimeMills(cloudTsAlbum.getEventTimeMills());
                                    albumIndexBean.setAlbumIndexDeviceId(cloudTsAlbum.getDevice_id());
                                    albumIndexBean.setAlbumFishID(cloudTsAlbum.getDeviceFishID());
                                    albumIndexBean.setAlbumIndexDeviceName(cloudTsAlbum.getDevice_name());
                                    Llog.info("下载的云视频信息：" + cloudTsAlbum.toString());
                                    DDbUtils.saveOrUpdate(cloudTsAlbum, albumIndexBean);
                                    Llog.debug("存储云存储视频索引信息：" + albumIndexBean.toString());
                                    // 发送广播 刷新图库
                                    FileUtil.refreshFileSystemViaFilePath(file.getAbsolutePath());
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    private void tipNoEvent() {
        new DialogUUCommon(this).showFailConfirm(getString(R.string.replay_cloud_no_event));
    }

    private void tip2Delete() {
        if (currentCloudVideo == null) {
            Llog.debug("请先选择一个视频");
            TipToast.show(this, getString(R.string.replay_cloud_tip_how_to_delete));
        } else {
            new DialogUUCommon(this).showWarning(getString(R.string.replay_cloud_tip_delete_video_msg), getString(R.string.replay_cloud_tip_delete_video_confirm_btn_txt), new DialogUUCommon.OnDialogPickListener() {
                @Override
                public void onConfirm(View view) {
                    Llog.debug("删除 云视频：" + currentCloudVideo.toString());
                    // Playback is stopped before the video's objects are removed from the bucket.
                    stopIJKPlay();
                    deleteAliyunRxJava();
                }

                @Override
                public void onCancel(View view) {

                }
            });
        }
    }

    private void deleteAliyunRxJava() {
        // busyFinish is called in both onCompleted and onError below.
        busyingNoBack(R.string.replay_cloud_tip_deleting_video);
        Observable.create(new Observable.OnSubscribe<ListObjectsResult>() {
            @Override
            public void call(Subscriber<? super ListObjectsResult> subscriber) {
                Llog.waring("RxJava --- 开始第一次罗列全部对象");
                ListObjectsResult result = null;
                try {
                    // A single listing under the folder prefix, capped at pageSize keys, supplies
                    // the objects to delete. They are deleted one request at a time, so a failure
                    // part of the way through leaves the earlier ones deleted.
                    result = aliyunManager.listObjsSync(currentCloudVideo.getFolderPrefix(), currentCloudVideo.getBucketName(), pageSize);

                    DeleteObjectResult deleteObjectResult;
                    int index = 0;

                    for (OSSObjectSummary ossObjectSummary : result.getObjectSummaries()) {
                        deleteObjectResult = aliyunManager.deleteObjSync(currentCloudVideo.getBucketName(), ossObjectSummary.getKey());
                        Llog.i("---" + index++ + "---删除对象result：" + "   statusCode: " + deleteObjectResult.getStatusCode() + ";   responseHeader: " + deleteObjectResult.getResponseHeader() + ";   requestId: " + deleteObjectResult.getRequestId());
                    }
                } catch (ServiceException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } catch (ClientException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }
                // OSS errors above end the stream in onError, which keeps the entry in the list.
                // Otherwise the stream reaches onCompleted, which removes the entry from the list.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListObjectsResult>() {
                    @Override
                    public void onCompleted() {
                        Llog.waring("RxJava --- RxJava 删除云视频 完成");
                        busyFinish();

                        // 列表更新
                        cloudVideoAdapter.remove(currentCloudVideo);
                        // Cleared so that download and delete both need a fresh pick.
                        currentCloudVideo = null;

                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.waring("RxJava --- RxJava 删除云视频 失败:" + e.toString());
                        busyFinish();
                        //失败弹窗提示
                        new DialogUUCommon(ReplayCloudActivity.this).showFailConfirm(getString(R.string.replay_cloud_tip_delete_failed));
                    }

                    @Override
                    public void onNext(ListObjectsResult listObjectsResult) {
                        int size = listObjectsResult.getObjectSummaries().size();
                        Llog.waring("RxJava --- 总罗列返回， listObjectsResult.getObjectSummaries().size() = " + size);
                    }
                });
    }

}
