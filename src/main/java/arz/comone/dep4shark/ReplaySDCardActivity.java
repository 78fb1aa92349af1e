/*
 * Plays back a camera's SD-card recordings along a scrollable timeline. Once a drawing surface
 * exists (the TextureView for ordinary cameras, or a Surface handed over by SharkLibrary for
 * fisheye ones), the screen asks the device for its SD-card info on a worker thread, then for the
 * recording list at the card's start time. Both replies come back through sdcardInfoHandler on the
 * main thread, and a successful list starts the UUPlayer and fills the ScrollTimeLine. Timeline
 * callbacks turn scroll and seek positions into epoch-second playVideo requests, while a
 * one-second Timer advances the timeline once video is ready. currentDateTime is the shared
 * position read and written by the date label, the timer ticks, the timeline callbacks and the
 * date picker.
 */
package arz.comone.dep4shark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.DDbUtils;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.SDCardInfoModel;
import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.p2pcry.model.VideoListModel;
import arz.comone.player.Definition;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.cloud.CloudBuyMainActivity;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.play.ScreenShotThenPopUtil;
import arz.comone.utils.DateUtil;
import arz.comone.utils.DensityUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.PopwinUtils;
import arz.comone.utils.TipToast;
import arz.comone.utils.ValidatorUtil;
import arz.comone.widget.CircleProgress;
import arz.comone.widget.ReplayCalendarPicker;
import arz.comone.widget.ScrollTimeLine;
import arz.comone.widget.SmartToolbar;
import arz.comone.widget.ZoomTextureView;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.apps.muzei.render.GLTextureView;
import com.tony.sharklibrary.entrance.SharkHeader;
import com.tony.sharklibrary.entrance.SharkLibrary;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * State is shared between the main thread, the short worker threads that send blocking device
 * requests, and the scroll Timer thread; the worker and Timer threads only post messages, and the
 * handlers that act on them were built on the main thread with the activity.
 */
@Deprecated
public class ReplaySDCardActivity extends BaseActivtiy implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ScrollTimeLine.OnTimeScrollListener, UUPlayer.OnVideoSizeChangeListener, TextureView.SurfaceTextureListener, SharkHeader.ISharkLibStatus, SharkHeader.IOnSurfaceReadyCallback {


    private ScrollTimeLine timeLine;// 时间线
    private Timer scrollTimer = null;
    /**
     * Shared timeline position: starts as now, becomes the card's start time, then its end time
     * when the list arrives, and follows every scroll, seek and day change.
     */
    private Date currentDateTime = new Date(System.currentTimeMillis());

    private CheckBox recordChk;
    private boolean isAudioPlay = true;


    private ZoomTextureView textureView;
    private GLTextureView glTextureView;
    private SharkLibrary sharkLibrary;


    private View loadingLLayout;
    private CircleProgress loadingProgress;
    private ImageView loadingPreviewIV;

    private SmartToolbar smartToolbar;

    private TextView dateBtn;

    private TextView gotoCloudReplayBtn;


    private ViewDeviceJson viewDeviceJson;
    private SDCardInfoModel sdCardInfo;
    private VideoListModel videoList;

    /**
     * Written by getSDCardInfo and read when the size reply arrives: true shows the card info
     * popup, false goes on to request the recording list.
     */
    private boolean isShowInfo = false;

    /**
     * Makes timeLineStartScroll and timeLineStopScroll act once per gesture, so the timer is
     * started and stopped only once.
     */
    private boolean isScrolling = false;
    /**
     * True only between a ready signal or successful list reply and the next loadingVideo or
     * failure; recording is refused while it is false.
     */
    private boolean isStreamReady = false;

    /**
     * The context must be an Activity because of the cast; request code 100 gives the caller a
     * result callback when this screen finishes.
     */
    public static void jump(Context context, ViewDeviceJson device) {
        Intent intent = new Intent();
        intent.setClass(context, ReplaySDCardActivity.class);
        intent.putExtra("device", device);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Plain start with no result callback and no cast.
     */
    public static void jump2(Context context, ViewDeviceJson device) {
        Intent intent = new Intent();
        intent.setClass(context, ReplaySDCardActivity.class);
        intent.putExtra("device", device);
        context.startActivity(intent);
    }

    /**
     * Set in initRes from a non-empty fisheye id; selects SharkLibrary rendering over the plain
     * TextureView and disables recording and screenshots.
     */
    private boolean isFishDevice = false;

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.z_dep_replay_sdcard_activity); // 加载布局
        activityRes.setName(this.getString(R.string.replay_sdcard_aty_title)); // 标题
        viewDeviceJson = (ViewDeviceJson) getIntent().getSerializableExtra("device");
        isFishDevice = !TextUtils.isEmpty(viewDeviceJson.getDevice_fish_id());
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The player is given videoReadyHandle, through which it later reports whether the stream
        // is ready; initViews then wires the surface path that triggers the first SD-card request,
        // and loadingVideo shows the spinner until then.
        super.onCreate(savedInstanceState);
        uuPlayer = new UUPlayer(viewDeviceJson, videoReadyHandle, false);
        uuPlayer.setVideoSizeChangeListener(this);
        initViews();
        loadingVideo(); // 开始加载 视频
    }

    private void initViews() {
        Llog.waring("初始化views");

        loadingLLayout = findViewById(R.id.replay_loading_l_layout);
        loadingProgress = (CircleProgress) findViewById(R.id.replay_loading_circle_progress);
        loadingPreviewIV = (ImageView) findViewById(R.id.replay_loading_preview_iv);
        // Placeholder image shown while the stream loads.
        Glide.with(this).load(R.drawable.replay_place_holder).diskCacheStrategy(DiskCacheStrategy.RESULT).into(loadingPreviewIV);

        //时间线
        timeLine = (ScrollTimeLine) findViewById(R.id.replay_sdcard_time_line);
        timeLine.setVisibility(View.VISIBLE);
        timeLine.setTimeSeekListener(this);

        gotoCloudReplayBtn = (TextView) findViewById(R.id.replay_sdcard_go_to_cloud_replay_btn_tv);
        gotoCloudReplayBtn.setOnClickListener(this);
        // Cloud replay is offered only to the device's master user.
        if (!viewDeviceJson.isMasterUser()) {
            gotoCloudReplayBtn.setVisibility(View.GONE);
        }


        recordChk = (CheckBox) findViewById(R.id.replay_sdcard_record_chk);
        recordChk.setOnCheckedChangeListener(this);
        findViewById(R.id.replay_sdcard_screenshot_btn).setOnClickListener(this);

        // 工具栏
        smartToolbar = (SmartToolbar) findViewById(R.id.replay_sdcard_smart_toolbar);
        smartToolbar.setFishDeviceType(isFishDevice);
        smartToolbar.setOnEventListener(new SmartToolbar.OnEventListener() {
            @Override
            public void onDefinitionEvent(Definition definition) {
            }

            @Override
            public void onSharkEvent(SharkHeader.SharkStatusType sharkStatus) {
                // Fisheye commands are ignored until initSharkLib has built the library, and again
                // after stopSDCardReplay has released it.
                if (sharkLibrary != null) {
                    sharkLibrary.dealCommand(sharkStatus, ReplaySDCardActivity.this);
                }
            }
        });

        // Fisheye devices draw through the GL view that initSharkLib reveals, and their playback
        // starts from onSurfaceReady instead of onSurfaceTextureAvailable.
        if (isFishDevice) {
            findViewById(R.id.replay_sdcard_texture_view).setVisibility(View.GONE);
            initSharkWithArgument();
            // Both capture features read frames from the plain TextureView, which stays null on
            // this path.
            recordChk.setEnabled(false);
            findViewById(R.id.replay_sdcard_screenshot_btn).setEnabled(false);
        } else {
            textureView = (ZoomTextureView) findViewById(R.id.replay_sdcard_texture_view);
            // Registering the listener is what leads to playback: onSurfaceTextureAvailable hands
            // the surface to the player and requests SD-card info.
            textureView.setSurfaceTextureListener(this);
            recordChk.setEnabled(true);
            findViewById(R.id.replay_sdcard_screenshot_btn).setEnabled(true);
        }

        //设置日期
        dateBtn = (TextView) findViewById(R.id.replay_sdcard_calendar_pick_btn_tv);
        dateBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        dateBtn.setOnClickListener(this);
        // Shows the current date until the card info replaces currentDateTime.
        refreshDateText();

    }


    /**
     * Locally stored distortion parameters are used first. Otherwise they are fetched. If the
     * request fails, the loading view is stopped and sharkLibrary stays null.
     */
    private void initSharkWithArgument() {
        // A stored record for this device skips the network request entirely.
        DistortionBean distortionBean = DDbUtils.findDistortion(viewDeviceJson);
        if (distortionBean != null) {
            Llog.debug("本地有畸变参数，直接初始化");
            this.initSharkLib(distortionBean.getParam_content());
        } else {
            UURequest uuRequest = new UURequest();
            uuRequest.setObj(viewDeviceJson);
            // The request runs on an IO thread and its callbacks on the main thread, so onNext can
            // build the GL view directly.
            UUService.getInstance()
                    .createService(IDeviceRestful.class)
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
                            Llog.waring("***** retrofit 操作完成。");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Llog.waring("***** retrofit 操作异常：" + e.toString());
                            loadVideoFailed();
                        }

                        @Override
                        public void onNext(UUResponse<DistortionBean> response) {
                            Llog.waring("***** retrofit 返回：" + response.toString());
                            String distortion = response.getObj().getParam_content();
                            Llog.waring("***** retrofit 解析畸变参数：" + distortion);
                            initSharkLib(distortion);
                        }
                    });
        }
    }


    private void initSharkLib(String distortionData) {
        // The GL view stays hidden until parameters are known. onResume is called here because the
        // distortion request can finish after the activity is already resumed, when the lifecycle
        // call in onResume found sharkLibrary still null.
        glTextureView = (GLTextureView) findViewById(R.id.replay_sdcard_gl_texture_view);
        glTextureView.setVisibility(View.VISIBLE);
        sharkLibrary = SharkLibrary.initForVideo(this, distortionData, R.id.replay_sdcard_gl_texture_view, true);
        sharkLibrary.onResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Llog.debug("******** 卡回放界面onResume ***********");
        // Null until distortion parameters are loaded, and again after stopSDCardReplay releases
        // it.
        if (sharkLibrary != null) {
            sharkLibrary.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sharkLibrary != null) {
            sharkLibrary.onPause(this);
        }
    }

    //全景回调
    @Override
    public void onSharkStatus(SharkHeader.SharkStatusType sharkStatusType) {
        if (smartToolbar != null) {
            smartToolbar.refreshSharkUI(sharkStatusType);
        }
    }

    //全景回调
    @Override
    public void onSurfaceReady(Surface surface) {
        // The fisheye counterpart of onSurfaceTextureAvailable: the library's surface goes to the
        // player, then the SD-card request starts.
        Llog.debug("全景库的surface is ready");
        uuPlayer.setSurface(surface);
        getSDCardInfoThenPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped before the player goes away.
        if (isStreamRecording) {
            VideoRecordWithMp4.instance.stopRecordVideo(this);
            isStreamRecording = false;
        }
        // Also cancels the timeline timer, so no later tick updates the destroyed views.
        stopSDCardReplay();
    }


    /**
     * Equal to the literal 1 that the timer task sends.
     */
    private static final int MSG_UPDATE = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    // Each tick moves the timeline by 1 from currentDateTime; ticks arrive once a
                    // second while scrollTimer runs.
                    timeLine.updateScroll(1, currentDateTime);
                    break;
            }
        }
    };

    /**
     * Built in onCreate, and rebuilt in onSurfaceTextureAvailable after stopSDCardReplay has
     * closed and nulled it.
     */
    private UUPlayer uuPlayer;

    /**
     * True between starting and stopping an MP4 recording; onDestroy uses it to stop one left
     * running.
     */
    private boolean isStreamRecording = false;

    /**
     * Reported by the player and used for the first-frame aspect ratio and as the bitmap size for
     * screenshots and recordings; both are 0 until the first report.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Wraps the TextureView's SurfaceTexture and is released when that texture is destroyed.
     */
    private Surface videoSurface;

    @Override
    public void onVideoSizeChange(int width, int height) {
        Llog.debug("onVideoSizeChange,  videoWidth = " + width + " ,videoHeight = " + height);
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Llog.debug("test    onSurfaceTextureAvailable");
        // stopSDCardReplay nulls the player when the surface is destroyed, so a recreated
        // surface builds it again as onCreate does.
        if (uuPlayer == null) {
            uuPlayer = new UUPlayer(viewDeviceJson, videoReadyHandle, false);
            uuPlayer.setVideoSizeChangeListener(this);
            loadingVideo();
        }
        videoSurface = new Surface(surface);
        uuPlayer.setSurface(videoSurface);
        getSDCardInfoThenPlay();//有了 surface 后 获取sdcard信息，有可用的sdcard后再播放视频。
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Llog.debug("test    onSurfaceTextureSizeChanged;  width = " + width + ", height = " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Llog.debug("test    onSurfaceTextureDestroyed");
        // The player is closed first, while the Surface it was given is still valid, and only then
        // is the Surface released.
        stopSDCardReplay();  //销毁需要释放
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }


    // 第一帧画面到来时按视频宽高调整显示比例
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // isFirstFrame starts true and is only cleared here, so the ratio is set once per activity
        // instance, from whatever size the player has reported by then.
        if (isFirstFrame) {
            Llog.debug("test    onSurfaceTextureUpdated   第一帧画面更新");
            textureView.adjustAspectRatio(videoWidth, videoHeight);
            isFirstFrame = false;
        }
    }

    private boolean isFirstFrame = true;

    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        Llog.debug("textureview 的宽高：" + viewWidth + " x " + viewHeight);
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Llog.verbose("video=" + videoWidth + "x" + videoHeight +
                " view=" + viewWidth + "x" + viewHeight +
                " newView=" + newWidth + "x" + newHeight +
                " off=" + xoff + "," + yoff);
        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }


    /**
     * The title's right-hand button shows the card info popup instead of starting playback.
     */
    @Override
    public void topRightTitleClick(final View v) {
        showSDCardInfo();
    }

    private void loadingVideo() {
        // Resets readiness so recording is refused until the stream reports ready again.
        isStreamReady = false;
        loadingPreviewIV.setVisibility(View.VISIBLE);
        loadingLLayout.setVisibility(View.VISIBLE);
        loadingProgress.startAnimate();
    }

    /**
     * Hides the placeholder image as well as the spinner.
     */
    private void loadVideoSuccess() {
        isStreamReady = true;
        loadingPreviewIV.setVisibility(View.GONE);
        loadingLLayout.setVisibility(View.GONE);
        loadingProgress.stopAnimate();
    }

    /**
     * Unlike loadVideoSuccess, leaves the placeholder image visible as the failed state and only
     * stops the spinner.
     */
    private void loadVideoFailed() {
        isStreamReady = false;
        loadingLLayout.setVisibility(View.GONE);
        loadingProgress.stopAnimate();
    }

    private void startSDCardReplay() {
        // Runs only after a successful recording-list reply has set isSDCardReplayReady and while
        // a player exists; audio is switched on with each start.
        if (isSDCardReplayReady && viewDeviceJson != null && uuPlayer != null) {
            uuPlayer.start();
            uuPlayer.setAudioPlay(true);
        }
    }


    private void stopSDCardReplay() {
        // The device manager is called with sdcardInfoHandler before the player and fisheye
        // library are released, so any reply it posts goes through that handler's switch.
        DeviceFactory.instance.getDeviceManger(viewDeviceJson).getReplayBack(sdcardInfoHandler);
        if (uuPlayer != null) {
            uuPlayer.close();
            uuPlayer = null;
        }
        if (sharkLibrary != null) {
            sharkLibrary.release();
            // Once released, the fisheye library is not rebuilt by onResume, which only acts on a
            // non-null instance.
            sharkLibrary = null;
        }
        stopScroll();
    }


    //所有操作函数：
    public void showSDCardInfo() {
        getSDCardInfo(true);
    }

    private void getSDCardInfoThenPlay() {
        Llog.error("==========开始获取回放码流");
        getSDCardInfo(false);
    }

    private void getSDCardInfo(boolean isShowSDCardInfo) {
        // The flag must be set before the thread starts because the handler reads it when the
        // reply arrives; a second call before that reply overwrites it.
        this.isShowInfo = isShowSDCardInfo;

        // The device call blocks, so it runs on its own thread and its reply comes back through
        // sdcardInfoHandler.
        new Thread() {
            @Override
            public void run() {
                boolean result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).getSDCardSize(sdcardInfoHandler);
                // When the call returns false, a reply with an error code is posted in its place
                // so the handler still runs its GET_IPC_SD_CARD_SIZE branch.
                if (!result) {
                    postFailedReply(DeviceCmdConst.GET_IPC_SD_CARD_SIZE);
                }
            }
        }.start();
    }

    /** A reply with this cmdCode and error code 1, for a request that got no reply. */
    private void postFailedReply(int cmdCode) {
        // The handler dispatches on cmdCode, so the code must match the request that got no reply.
        DeviceRspModel deviceRspModel = new DeviceRspModel();
        deviceRspModel.setErrorCode(1);
        deviceRspModel.setCmdCode(cmdCode);
        Message msg = new Message();
        msg.obj = deviceRspModel;
        // sdcardInfoHandler was built on the main thread, so this message is handled there even
        // when posted from a worker thread.
        sdcardInfoHandler.sendMessage(msg);
    }




    /**
     * 获取视频片段列表（时间线）
     */
    private void getVideoList(final Date selDateTime) {
        Llog.debug("currentDateTime : " + currentDateTime.getTime() / 1000);

        Thread t = new Thread() {
            @Override
            public void run() {
                //获取视频片段列表
                int date = (int) (selDateTime.getTime() / 1000);
                boolean result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).getRecordVideoList(date, sdcardInfoHandler);
                Llog.debug("获取录像列表 的 result : " + result);
                if (!result) {
                    postFailedReply(DeviceCmdConst.GET_RECORD_VIDEO_LIST);
                }
            }
        };
        t.start();
    }


    /**
     * Set when the recording list arrives; startSDCardReplay refuses to start without it.
     */
    private boolean isSDCardReplayReady = false;
    public Handler sdcardInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to DeviceRspModel without a check, so every message posted here must
            // carry one.
            DeviceRspModel rsp = (DeviceRspModel) msg.obj;
            int cmdCode = rsp.getCmdCode();
            switch (cmdCode) {
                case DeviceCmdConst.GET_IPC_SD_CARD_SIZE: // sdcard 信息
                    // The assignment inside the condition keeps the card info for the list reply,
                    // which later reads its end time.
                    if (rsp.isSuccess() && (sdCardInfo = (SDCardInfoModel) rsp.getObj()) != null) {
                        if (!sdCardInfo.isWithoutSDcard()) {
                            Llog.debug("有sdcard,   sdCardInfo : " + sdCardInfo.toString());
                            if (isShowInfo) {
                                PopwinUtils.showSDCardInfoPopwin(ReplaySDCardActivity.this, dateBtn, sdCardInfo);
                            } else {
                                // Card times are in seconds: a start time of 1500 becomes
                                // 1,500,000 ms, and the recording list is requested from that
                                // point.
                                long ct = sdCardInfo.getStartTime() * 1000L;
                                currentDateTime = new Date(ct);
                                getVideoList(currentDateTime); // 获取视频列表
                            }
                        } else {
                            Llog.error("没有sdcard,   sdCardInfo : " + sdCardInfo.toString());
                            loadVideoFailed();
                            PopwinUtils.showTipNoSDCardPopwin(ReplaySDCardActivity.this, dateBtn, true); //显示没有sdcard提示框
                        }
                    } else {
                        Llog.error("获取sdcard 信息  失败 (设备不在线或没有sdcard)");
                        TipToast.show(ReplaySDCardActivity.this, getResources().getString(R.string.replay_sdcard_tip_return_null_msg));
                        loadVideoFailed();
                    }

                    break;
                case DeviceCmdConst.GET_RECORD_VIDEO_LIST: // sdcard 录像列表
                    if (rsp.isSuccess()) {
                        // Marked ready before startSDCardReplay, whose check needs it.
                        isSDCardReplayReady = true;
                        loadVideoSuccess();
                        startSDCardReplay();//一有接口数据，立刻开始播放。
                        videoList = (VideoListModel) rsp.getObj();

                        // Without card info the timeline falls back to epoch 0.
                        long time = 0L;
                        if (sdCardInfo != null) {
                            // The timeline is placed at the card's end time, not at the start time
                            // used for the request.
                            time = sdCardInfo.getEndTime() * 1000L;
                        }

                        currentDateTime = new Date(time);

                        List<VideoDataModel> dataList = videoList.getVideoList();
                        Llog.debug("视频列表数目 = " + dataList.size() + " ; 内容：" + dataList.toString());

                        if (!dataList.isEmpty()) {
                            VideoDataModel video = dataList.get(0);
                            Llog.debug("=== 最后一个视频信息：" + video.toString());
                        }
                        timeLine.setDataSource(time, dataList);
                    } else {
                        Llog.error("获取sdcard录像列表  失败  (设备不在线或没有录像。    没有sdcard的可能很小，因为会首先检测有没有sdcard)");
                        loadVideoFailed();
                    }

                    break;
                case DeviceCmdConst.SET_REPLAY_STATUS: // 回放的继续或暂停
                    Llog.debug("回放的继续或暂停操作， 返回的data : " + rsp.getCmdCode());
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 获取设备的云服务状态
     */
    private void getDeviceCloudStatus() {
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);

        // Runs on an IO thread with callbacks on the main thread; onError and onCompleted are
        // empty, so a failed request leaves the screen as it is.
        UUService.getInstance()
                .createService(IDeviceRestful.class)
                .getCloudDeviceStatus(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<ViewDeviceJson>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UUResponse<ViewDeviceJson> response) {
                        ViewDeviceJson deviceJson = response.getObj();
                        // An active cloud service copies its state and time window into the shared
                        // device object and closes this screen; any other response shows the
                        // purchase prompt.
                        if (deviceJson != null && deviceJson.isState()) {
                            Llog.debug("查询云存储状态返回信息：" + deviceJson);
                            Llog.debug("云存储在有效服务器");
                            viewDeviceJson.setState(deviceJson.isState());
                            viewDeviceJson.setStart_time(deviceJson.getStart_time());
                            viewDeviceJson.setEnd_time(deviceJson.getEnd_time());
                            ReplaySDCardActivity.this.finish();
                        } else {
                            Llog.debug("云存储未开通或已过期");
                            tipNoCloudService();
                        }
                    }
                });
    }


    private void tipNoCloudService() {
        // Confirming opens the purchase screen and closes this one; cancelling only dismisses the
        // dialog.
        new DialogUUCommon(this)
                .showWarning(
                        getString(R.string.replay_sdcard_goto_cloud_tip_no_server_msg),
                        getString(R.string.replay_sdcard_goto_cloud_tip_no_server_buy_btn_txt),
                        new DialogUUCommon.OnDialogPickListener() {
                            @Override
                            public void onConfirm(View view) {
                                Llog.debug("选择立即购买，前往购买界面");
                                CloudBuyMainActivity.jump(ReplaySDCardActivity.this, viewDeviceJson);
                                ReplaySDCardActivity.this.finish();
                            }

                            @Override
                            public void onCancel(View view) {
                                Llog.debug("取消购买");
                            }

                        }
                );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replay_sdcard_calendar_pick_btn_tv:  //选择日期
                Llog.debug("sdcard 选择日期");
                showDatePickPopWin();
                break;

            case R.id.replay_sdcard_go_to_cloud_replay_btn_tv:
                Llog.debug("进入云回放");
                getDeviceCloudStatus();
                break;

            case R.id.replay_sdcard_screenshot_btn:
                // A tap while a capture is already in progress does nothing.
                if (!VideoRecordWithMp4.instance.isShoting()) {
                    Bitmap bitmap = null;
                    // textureView is null on fisheye devices, so no bitmap is taken there;
                    // otherwise the frame is captured at the reported video size.
                    if (textureView != null) {
                        bitmap = textureView.getBitmap(videoWidth, videoHeight);
                    }
                    if (bitmap != null) {
                        VideoRecordWithMp4.instance.screenShot(this, bitmap, viewDeviceJson, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                String path = (String) msg.obj;
                                // The callback's obj is the saved image path; an empty path shows
                                // nothing, otherwise the preview is anchored to the texture view
                                // with a vertical offset of -93 dp.
                                if (!ValidatorUtil.isEmpty(path)) {
                                    ScreenShotThenPopUtil.getInstance(ReplaySDCardActivity.this).show(path, textureView, 0, -DensityUtil.dip2px(ReplaySDCardActivity.this, 93));
                                }
                            }
                        });
                    }

                }

            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.replay_sdcard_record_chk:
                // Recording starts only once the stream is ready; a frame captured at the video
                // size goes to the recorder together with the device.
                if (isStreamReady) {
                    if (isChecked) {
                        Bitmap bitmap = textureView.getBitmap(videoWidth, videoHeight);
                        VideoRecordWithMp4.instance.startRecordVideo(bitmap, viewDeviceJson);
                        isStreamRecording = true;
                    } else {
                        VideoRecordWithMp4.instance.stopRecordVideo(this);
                        isStreamRecording = false;
                    }
                } else {
                    TipToast.show(this, getString(R.string.live_and_replay_sdcard_tip_video_un_open));
                }
                break;
            default:
                break;
        }
    }


    private void showDatePickPopWin() {
        ReplayCalendarPicker.DatePickerListener datePickerListener = new ReplayCalendarPicker.DatePickerListener() {
            @Override
            public void onPick(long dateTime) {
                Llog.debug("选择的日期零点时间戳：" + dateTime);
                Date pickDate = new Date(dateTime);
                // The timeline is reset from the day count between the picked midnight and
                // currentDateTime, together with the picked date itself.
                int days = DateUtil.countDayNum(pickDate, currentDateTime);
                timeLine.reset2NoonUTCByDate(days, pickDate);
            }
        };
        ReplayCalendarPicker picker = new ReplayCalendarPicker(ReplaySDCardActivity.this, dateBtn, datePickerListener);
        picker.showAsDropDown();
    }


    /**
     * Last position sent by setVideoLocation, in epoch seconds; a repeat of the same second is
     * dropped.
     */
    private int lastSetTime = 0;

    private Handler videoReadyHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The player posts a Boolean in obj; only true clears loading and starts the
            // one-second timeline timer.
            boolean isReady = (Boolean) msg.obj;
            Llog.debug("回放界面  视频是否准备好 = " + isReady);
            if (isReady) {
                Llog.debug("回放 video is ready");
                isStreamReady = true;
                loadVideoSuccess();
                startScroll();
                refreshResultView();
            } else {
                refreshResultView();
            }
            super.handleMessage(msg);
        }
    };

    private void startScroll() {
        // A call while the timer already runs is ignored, so ticks never double up.
        if (scrollTimer != null) {
            return;
        }
        scrollTimer = new Timer();
        // First tick at once, then every 1000 ms; the Timer thread only posts to mHandler, so
        // timeLine is touched on the main thread.
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendEmptyMessage(msg.what);
            }
        }, 0, 1000);
    }

    private void stopScroll() {
        if (scrollTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is nulled for startScroll to
            // build a new one.
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }


    private void refreshResultView() {
    }


    /**
     * 开始滑动的回调
     */
    @Override
    public void timeLineStartScroll(Date currentDate) {

        // The first start event of a gesture starts the timer, shows a tip and seeks; later start
        // events are ignored until timeLineStopScroll clears the flag.
        if (!isScrolling) {
            isScrolling = true;
            startScroll();
            TipToast.show(this, getString(R.string.replay_sdcard_tip_start_stream));
            Llog.debug("时间线  timeLineStartScroll work");
            setVideoLocation((int) (currentDate.getTime() / 1000));
        }

    }

    /**
     * 手动滑动后产生的回调，isDrag 为 false 时跳转到所选时间点
     */
    @Override
    public void timeLineSeekTo(Date currentDate, boolean isDrag) {
        // The date label follows every move, but a seek is sent only when isDrag is false.
        currentDateTime = currentDate;
        refreshDateText();

        if (!isDrag) {
            int timeSec = (int) (currentDate.getTime() / 1000);
            setVideoLocation(timeSec);
        }

    }


    private void setVideoLocation(int seconds) {
        // The repeat check comes before the hasData check, so a second first tried while the
        // timeline had no data is not sent again for that same second.
        if (lastSetTime != seconds) {
            lastSetTime = seconds;

            // Seeks are sent only while the timeline reports data.
            if (timeLine.hasData) {
                Llog.debug("时间线有数据，目前选择的秒数是：" + seconds);
                DeviceFactory.instance.getDeviceManger(viewDeviceJson).playVideo(seconds, sdcardInfoHandler);
            } else {
                Llog.waring("时间线没有数据：" + timeLine.hasData);
                isAudioPlay = false;
            }
        }
    }


    /**
     * 滑动到另一天时的回调
     *
     * @param days             天数
     * @param currentTimeMills 时间戳（毫秒）
     */
    @Override
    public void timeLineDateChange(long days, long currentTimeMills) {
        Llog.debug("接收 +++++++++++++++++ 滑动到另一天,days = " + days + " , currentTimeMills = " + currentTimeMills + " ,日期时间：" + DateUtil.DateToStringUTC(new Date(currentTimeMills)));
        // Only the shared position and the label change; no seek is sent.
        currentDateTime = new Date(currentTimeMills);
        refreshDateText();
    }

    private void refreshDateText() {
        // Formatted in UTC, so the label shows the UTC day of currentDateTime.
        String currentDateStr = DateUtil.DateToStringUTC(currentDateTime, "yyyy-MM-dd");
        dateBtn.setText(currentDateStr);
    }

    @Override
    public void timeLineStopScroll(Date currentDate) {
        currentDateTime = currentDate;
        Llog.debug("时间线  timeLineStopScroll");
        refreshDateText();
        // Only a stop that follows a started scroll stops the timer and shows the no-video tip.
        if (isScrolling) {
            isScrolling = false;
            stopScroll();

            TipToast.show(this, getString(R.string.replay_sdcard_tip_no_video_current_time_point));
        }
    }

    @Override
    public void timeLineScaleOnMax(boolean isMax) {
        if (isMax) {
            TipToast.show(this, getString(R.string.replay_sdcard_tip_timeline_scaled_max));
        }
    }

    @Override
    public void timeLineScaleOnMin(boolean isMin) {
        if (isMin) {
            TipToast.show(this, getString(R.string.replay_sdcard_tip_timeline_scaled_min));
        }
    }

}
