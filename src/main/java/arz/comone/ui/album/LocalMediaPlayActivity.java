/*
 * Shows one locally stored album item and picks one of three displays by album type. Plain, alarm
 * and face-detect pictures appear in a swipeable gallery, or, for fisheye devices, in a GL texture
 * view whose picture is corrected by SharkLibrary. Time-lapse items appear in a WebView. The
 * launch item arrives as one of two serializable extras read in initRes, and onCreate then works
 * out the type, the device ID and the fisheye flag before building views. For alarm and face
 * pictures, the SD-card recording list is fetched asynchronously, and the save button is shown
 * only when the picture's event second falls inside a recording. A time-lapse item not yet
 * received is fetched from the device, unpacked and turned into a GIF on a worker thread.
 * Meanwhile a second thread moves a progress ring whose ceiling a handler raises stage by stage.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;
import arz.comone.dep4shark.DeviceFactory;
import arz.comone.dep4shark.DeviceManager;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.p2pcry.model.VideoListModel;
import arz.comone.player.Definition;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.ui.rePlay.ReplaySDCardCryActivity;
import arz.comone.utils.FileHelper;
import arz.comone.utils.FileUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.MobShare;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.CycleProgressView;
import arz.comone.widget.SingleGallery;
import arz.comone.widget.SmartToolbar;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.apps.muzei.render.GLTextureView;
import com.tony.sharklibrary.entrance.SharkHeader;
import com.tony.sharklibrary.entrance.SharkLibrary;
import com.tony.sharklibrary.texture.SharkBitmapTexture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.examples.Expander;
import org.xutils.ex.DbException;

/**
 * 媒体预览界面: 普通图片、鱼眼图和动态图。
 */
public class LocalMediaPlayActivity extends BaseActivtiy implements AdapterView.OnItemSelectedListener, SharkHeader.IBitmapProvider, SharkHeader.ISharkLibStatus {

    /**
     * Pictures of the same user, type and device, sorted on event time. The gallery adapter and
     * prev/next navigation both index into this list, with selPos as the current index.
     */
    private List<AlbumJson> albumJsonList;

    /**
     * Set from the launch extras; the public jump overloads fill only one of the two. Gallery
     * selection and prev/next navigation replace selectedAlbum with the newly shown picture.
     */
    private AlbumJson selectedAlbum;
    private AlbumIndexBean selectAlbumIndex;

    private ImageView albumFaceIconIV;
    private TextView albumFaceNameTV;
    private TextView albumTimeTV;
    private SingleGallery gallery;
    private GalleryAdapter galleryAdapter;
    private WebView gifWebView;
    private String mediaPath;
    private CycleProgressView brinnoProgressView;
    private TextView brinnoStatusTipTV;

    private GLTextureView glTextureView;
    private SmartToolbar smartToolbar;
    private SharkLibrary sharkLibrary;

    private String deviceID;
    /**
     * Stays unknown if neither extra was supplied; then no display branch in initViewsThenDealData
     * matches and no media view is shown.
     */
    private int albumType = AlbumTypeEnum.TYPE_UNKNOWN.getIntValue();
    private LinearLayout sharePicBtnLLayout;
    /**
     * True when the picture has a non-empty fisheye ID. It selects the GL texture path instead of
     * the gallery, and fisheye composition instead of the editor for sharing. It is set only for
     * AlbumJson items, so time-lapse items always leave it false.
     */
    private boolean isFishDevice;
    private int selPos = 0;

    // 获取代表报警图片的视频, 请求视频数据, 显示是否有视频,
    private boolean isNeedSearchSDCard = false;
    /**
     * Starts empty, so any record check made before the device's list arrives returns false and
     * keeps the save button hidden.
     */
    private List<VideoDataModel> dataList = new ArrayList<>();
    private ViewDeviceJson viewDeviceJson;
    /**
     * Event time in whole seconds, truncated from milliseconds; for example, 1500000123456 ms
     * gives 1500000123 s. It is compared against recording start and end times.
     */
    private int picEventTimeSec;
    /**
     * Handed over by SharkLibrary in onProvideBitmap. Every bitmap Glide later delivers to target
     * is passed back through it, including pictures loaded by prev/next navigation.
     */
    private SharkBitmapTexture.Callback callback;

    /**
     * Opens the viewer for a regular album picture; the time-lapse extra is sent as null.
     */
    public static void jump(Context fromCxt, AlbumJson albumJson) {
        jump(fromCxt, albumJson, null);
    }

    /**
     * Opens the viewer for a time-lapse item; the picture extra is sent as null.
     */
    public static void jump(Context fromCxt, AlbumIndexBean albumIndexBean) {
        jump(fromCxt, null, albumIndexBean);
    }

    /**
     * Always puts both extras, one of them null. initRes reads both and prefers SELECT_ITEM
     * whenever it is present.
     */
    private static void jump(Context fromCxt, AlbumJson albumJson, AlbumIndexBean albumIndexBean) {
        Intent intent = new Intent();
        intent.setClass(fromCxt, LocalMediaPlayActivity.class);
        intent.putExtra("SELECT_ITEM", albumJson);
        intent.putExtra("SELECT_ITEM_2", albumIndexBean);
        fromCxt.startActivity(intent);
    }

    /**
     * onCreate reads selectedAlbum and selectAlbumIndex right after super.onCreate, and this is
     * the only place that fills them. The title name set here is set again in onCreate.
     */
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.media_preview_photo_aty);

        Intent intent = getIntent();
        selectedAlbum = (AlbumJson) intent.getSerializableExtra("SELECT_ITEM");
        selectAlbumIndex = (AlbumIndexBean) intent.getSerializableExtra("SELECT_ITEM_2");

        if (selectedAlbum != null) {
            activityRes.setName(selectedAlbum.getDevice_name());
        } else if (selectAlbumIndex != null) {
            activityRes.setName(selectAlbumIndex.getAlbumIndexDeviceName());
        }

        // 分享及上一张/下一张按钮。
        activityRes.getButtonIDList().add(R.id.local_play_media_l_layout_share_btn);
        activityRes.getButtonIDList().add(R.id.local_play_media_last_fish_pic_btn);
        activityRes.getButtonIDList().add(R.id.local_play_media_next_fish_pic_btn);
    }

    /**
     * Reacts only to the recording-list response. On success it replaces dataList and shows the
     * save button if the current event second lies in a recording. On failure it only logs,
     * leaving dataList and the button as they were.
     */
    private void dealSDCardInfo(DeviceRspModel deviceRspModel) {
        switch (deviceRspModel.getCmdCode()) {
            case DeviceCmdConst.GET_RECORD_VIDEO_LIST:
                if (deviceRspModel.isSuccess()) {
                    VideoListModel videoList = (VideoListModel) deviceRspModel.getObj();
                    dataList = videoList.getVideoList();
                    Llog.debug("视频列表数目 = " + dataList.size() + " ; 内容：" + dataList.toString());
                    getSaveButton().setVisibility(checkSDRecordExistive(picEventTimeSec, dataList) ? View.VISIBLE : View.GONE);
                } else {
                    Llog.error("获取sdcard录像列表  失败  (设备不在线或没有录像。    没有sdcard的可能很小，因为会首先检测有没有sdcard)");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens SD-card replay for the device when a recording covers the picture's event second;
     * otherwise it shows a toast saying there is no card video.
     */
    private void dealPositionSDCardVideo() {
        Llog.error("报警联动按钮点击了, 媒体类型：" + albumType);
        if (checkSDRecordExistive(picEventTimeSec, dataList)) {
            // The record check above used the exact second. Replay starts at the minute start,
            // for example 125 → 120; the field keeps the exact second for later checks.
            int replayStartSec = picEventTimeSec / 60 * 60;    // 取整到分钟
            ReplaySDCardCryActivity.jump(this, viewDeviceJson, replayStartSec);
        } else {
            TipToast.show(this, getString(R.string.media_preview_tip_no_sdcard_video));
        }
    }

    /**
     * Returns true on the first recording whose range contains the second, with both ends
     * included; for example, a recording from 100 to 200 matches both 100 and 200. An empty list
     * returns false.
     */
    private boolean checkSDRecordExistive(int eventTimeSec, List<VideoDataModel> videoDataModelList) {
        Llog.error("报警图片事件时间：" + eventTimeSec + ", 卡录像列表：" + videoDataModelList);
        for (VideoDataModel videoDataModel : videoDataModelList) {
            if (eventTimeSec >= videoDataModel.getStartTime() && eventTimeSec <= videoDataModel.getEndTime()) {
                Llog.error("****************  图片时间戳在卡录像列表范围内 ****************");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Regular album picture: the type, device ID and fisheye flag all come from the AlbumJson.
        if (selectedAlbum != null) {
            // 普通媒体
            activityRes.setName(selectedAlbum.getDevice_name());
            albumType = selectedAlbum.getType();
            deviceID = selectedAlbum.getDevice_id();
            isFishDevice = !TextUtils.isEmpty(selectedAlbum.getDeviceFishID());
            Llog.info("普通媒体数据， 类型：" + AlbumTypeEnum.getEnumByInt(albumType));

            // Only alarm and face-detect pictures ask the device for its SD-card recordings. The
            // Handler is created here on the main thread, so dealSDCardInfo runs there and may
            // change view visibility.
            if (albumType == AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue() || albumType == AlbumTypeEnum.FACE_DETECT_PIC.getIntValue()) {
                isNeedSearchSDCard = true;
                Llog.error("选择的图片类型是 报警图片 或 人脸识别");
                picEventTimeSec = (int) (selectedAlbum.getEventTimeMills() / 1000);
                viewDeviceJson = new ViewDeviceJson();
                viewDeviceJson.setDevice_id(selectedAlbum.getDevice_id());
                CameraManager.getSDCardVideoList(viewDeviceJson, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        DeviceRspModel deviceRspModel = (DeviceRspModel) msg.obj;
                        dealSDCardInfo(deviceRspModel);
                    }
                });
            }
        } else if (selectAlbumIndex != null) {
            // 时光拍媒体
            activityRes.setName(selectAlbumIndex.getAlbumIndexDeviceName());
            albumType = selectAlbumIndex.getAlbumIndexType();
            deviceID = selectAlbumIndex.getAlbumIndexDeviceId();

            Llog.debug("缩时拍媒体数据， 类型：" + AlbumTypeEnum.getEnumByInt(albumType));
        }

        // Only warns with a toast; setup continues even when external storage is not mounted.
        checkExternalStorageState();
        initViewsThenDealData(albumType);
    }

    /**
     * The albumType parameter carries the same value as the field set in onCreate. Views are
     * looked up first because both the picture branch and the time-lapse branch write the time
     * text.
     */
    private void initViewsThenDealData(int albumType) {
        albumFaceIconIV = (ImageView) findViewById(R.id.local_play_face_detect_icon_iv);
        albumFaceNameTV = (TextView) findViewById(R.id.local_play_face_detect_name_tv);
        albumTimeTV = (TextView) findViewById(R.id.local_play_media_time_text_view);

        if (selectedAlbum != null) {
            // 图片
            albumTimeTV.setText(selectedAlbum.getAlbum_date() + " " + selectedAlbum.getAlbum_time());
            // A detect info of "some person" gets the stranger icon and the localized stranger
            // label. Any other value gets the family icon and is shown as the name.
            if (selectedAlbum.getType() == AlbumTypeEnum.FACE_DETECT_PIC.getIntValue()) {
                // 识人搜
                albumFaceIconIV.setImageResource(selectedAlbum.getDetect_info().equals("some person") ?
                        R.drawable.album_filter_type_item_stranger_check : R.drawable.icon_album_filter_family_picture_check);
                albumFaceNameTV.setText(selectedAlbum.getDetect_info().equals("some person") ?
                        getString(R.string.media_file_type_face_stranger) : selectedAlbum.getDetect_info());
            }
        } else if (selectAlbumIndex != null) {
            // 时光拍.
            albumTimeTV.setText(selectAlbumIndex.getAlbumIndexDate() + " " + selectAlbumIndex.getAlbumIndexTime());
        }

        // Plain, alarm and face pictures share this branch; time-lapse is the only other type
        // handled. All other types leave every media view hidden.
        if (AlbumTypeEnum.PIC.getIntValue() == albumType || AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue() == albumType || AlbumTypeEnum.FACE_DETECT_PIC.getIntValue() == albumType) {
            // 图片
            sharePicBtnLLayout = (LinearLayout) findViewById(R.id.local_play_media_l_layout_share_btn);
            sharePicBtnLLayout.setVisibility(View.VISIBLE);

            // 查询该设备同类型的所有图片, 给gallery赋值.
            albumJsonList = getSameDatePicList();
            // If the opened picture is not found in the list, display starts at index 0.
            selPos = getSelectPosition(selectedAlbum, albumJsonList);
            if (albumType == AlbumTypeEnum.FACE_DETECT_PIC.getIntValue()) {
                findViewById(R.id.local_play_face_detect_info_l_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.local_play_face_detect_info_l_layout).setVisibility(View.GONE);
            }

            // The fisheye display uses no gallery, so galleryAdapter stays null. Moving between
            // pictures goes through the previous and next buttons instead.
            if (isFishDevice) {
                glTextureView = (GLTextureView) findViewById(R.id.local_picture_play_gl_texture_view);
                glTextureView.setVisibility(View.VISIBLE);
                smartToolbar = (SmartToolbar) findViewById(R.id.local_picture_play_smart_toolbar);
                smartToolbar.setVisibility(View.VISIBLE);
                smartToolbar.setFishDeviceType(isFishDevice);
                smartToolbar.setOnEventListener(new SmartToolbar.OnEventListener() {
                    @Override
                    public void onDefinitionEvent(Definition newDefinition) {

                    }

                    @Override
                    public void onSharkEvent(SharkHeader.SharkStatusType sharkStatus) {
                        sharkLibrary.dealCommand(sharkStatus, LocalMediaPlayActivity.this);
                    }
                });
                // Uses the stored distortion parameters for this device and fisheye ID, and the
                // built-in parameter string when none are stored.
                DistortionBean distortionBean = DDbUtils.findDistortion(selectedAlbum.getDevice_id(), selectedAlbum.getDeviceFishID());
                sharkLibrary = SharkLibrary.initForImage(this,
                        distortionBean != null ? distortionBean.getParam_content()
                                : "1280.0f,960.0f,778.0f,566.667f,482.333f,-4.046936984616534f,0.000019850264933f,-0.000000051134350f,0.000000000095768f",
                        R.id.local_picture_play_gl_texture_view, true);
                // The install position is applied before onResume so rendering starts with it.
                // SharkLibrary later asks for the picture through onProvideBitmap.
                sharkLibrary.dealCommand(SharkHeader.SharkStatusType.StatusIInstallOnTop, this);        // 鱼眼按钮的位置
                sharkLibrary.onResume(this);
            } else {
                galleryAdapter = new GalleryAdapter(LocalMediaPlayActivity.this, albumJsonList);
                gallery = (SingleGallery) findViewById(R.id.local_play_photo_gallery);
                gallery.setVisibility(View.VISIBLE);
                gallery.setAdapter(galleryAdapter);
                gallery.setSelection(selPos);

                gallery.setSpacing(50);
                gallery.layout(0, 69, 0, 90);
                // Each selection runs onItemSelected, which refreshes the title, time and face
                // info, and may close the screen if the file is gone.
                gallery.setOnItemSelectedListener(this);
            }
        } else if (AlbumTypeEnum.BRINNO.getIntValue() == albumType) {
            // 时光拍
            // 处理gif.
            gifWebView = (WebView) findViewById(R.id.local_play_brinno_web_view);
            // Wide viewport together with overview mode scales the animation to fit the view
            // width.
            gifWebView.getSettings().setLoadWithOverviewMode(true);
            gifWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            gifWebView.getSettings().setJavaScriptEnabled(true);
            gifWebView.getSettings().setSupportZoom(true);
            gifWebView.getSettings().setBuiltInZoomControls(false);
            gifWebView.getSettings().setUseWideViewPort(true);  //将图片调整到适合webview的大小
            gifWebView.setHorizontalScrollBarEnabled(false);
            gifWebView.setVerticalScrollBarEnabled(true);
            gifWebView.setVisibility(View.VISIBLE);

            brinnoProgressView = (CycleProgressView) findViewById(R.id.local_play_brinno_cycle_progress);
            brinnoStatusTipTV = (TextView) findViewById(R.id.local_play_brinno_status_tip_text_view);

            Llog.debug("传入的动态图信息：" + selectAlbumIndex.toString());
            // The received flag decides between showing the GIF directly and running the fetch,
            // unpack and build sequence.
            mediaPath = selectAlbumIndex.getAlbumIndexPath();
            dealBrinnoData(selectAlbumIndex.isAlbumIndexIsReceived());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Llog.debug("******** 本地图片界面onResume ***********");
        // sharkLibrary is non-null only after the fisheye picture branch ran, so other displays
        // skip the GL lifecycle calls.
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

    /**
     * Mirrors SharkLibrary's status onto the toolbar. smartToolbar is created in the same fisheye
     * branch that creates sharkLibrary.
     */
    @Override
    public void onSharkStatus(SharkHeader.SharkStatusType sharkStatusType) {
        smartToolbar.refreshSharkUI(sharkStatusType);
    }

    /**
     * SharkLibrary asks for the picture through this method. The callback is stored so that later
     * loads from updateImg reach the same texture.
     */
    @Override
    public void onProvideBitmap(SharkBitmapTexture.Callback callback) {
        Llog.debug("浏览图片的纹理回调。");
        this.callback = callback;
        updateImageViaPath(selectedAlbum.getPicPath());
    }

    /**
     * Both Glide caches are turned off, so the file is decoded fresh on every load. The bitmap
     * goes to target, never straight into a view.
     */
    private void updateImageViaPath(String path) {
        Llog.debug("glide开始加载图片，path：" + path);

        Glide.with(this)
                .load(path)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(target);
    }

    /**
     * Same load pipeline as updateImageViaPath, taking a Uri instead of a path.
     */
    private void updateImageViaUri(Uri uri) {
        Llog.debug("glide开始加载图片，uri：" + uri);

        Glide.with(this)
                .load(uri)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(target);
    }

    /**
     * Resizes the GL texture to the bitmap's width and height before handing the bitmap to the
     * stored SharkLibrary callback.
     */
    private SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            sharkLibrary.onTextureResize(resource.getWidth(), resource.getHeight());
            callback.texture(resource);
        }
    };

    /**
     * Selects rows by user name, type and device ID, sorted on eventTimeMills. On a DbException it
     * shows a database error and returns the empty list it started with.
     */
    private List<AlbumJson> getSameDatePicList() {
        List<AlbumJson> result = new ArrayList<>();
        String userName = AppCache.getInstance().getUser().getUser_name();
        try {
            result = AppComOne.getInstance().getDbManager()
                    .selector(AlbumJson.class)
                    .where("user_name", "=", userName)
                    .and("type", "=", albumType)
                    .and("device_id", "=", deviceID)
                    .orderBy("eventTimeMills", true)
                    .findAll();
        } catch (DbException e) {
            Llog.info("查询数据库异常： " + e);
            showMessage(ErrorCodeUtil.DB_GET_ERROR);
        }
        return result;
    }

    /**
     * Returns the index of the first entry whose album ID matches, or 0 when none does. For
     * example, a match at index 2 of three entries returns 2.
     */
    private int getSelectPosition(AlbumJson albumJson, List<AlbumJson> albumJsonList) {
        int pos = 0;
        for (int i = 0; i < albumJsonList.size(); i++) {
            if (albumJson.getAlbum_id() == albumJsonList.get(i).getAlbum_id()) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Keeps selPos and selectedAlbum in step with the gallery, then updates the title, time and
     * face info the same way updateImg does.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selPos = position;
        selectedAlbum = (AlbumJson) galleryAdapter.getItem(selPos);
        activityRes.setName(selectedAlbum.getDevice_name());
        initTitle();

        albumTimeTV.setText(selectedAlbum.getAlbum_date() + " " + selectedAlbum.getAlbum_time());
        if (selectedAlbum.getType() == AlbumTypeEnum.FACE_DETECT_PIC.getIntValue()) {
            // 识人搜
            albumFaceIconIV.setImageResource(selectedAlbum.getDetect_info().equals("some person") ?
                    R.drawable.album_filter_type_item_stranger_check : R.drawable.icon_album_filter_family_picture_check);
            albumFaceNameTV.setText(selectedAlbum.getDetect_info().equals("some person") ?
                    getString(R.string.media_file_type_face_stranger) : selectedAlbum.getDetect_info());
        }

        // Every gallery entry shares the opened item's device, so the recording list fetched in
        // onCreate still applies. Only the event second is recomputed.
        if (selectedAlbum.getType() == AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue() || selectedAlbum.getType() == AlbumTypeEnum.FACE_DETECT_PIC.getIntValue()) {
            Llog.error("选择的图片类型是 报警图片 或 人脸识别");
            picEventTimeSec = (int) (selectedAlbum.getEventTimeMills() / 1000);
            getSaveButton().setVisibility(checkSDRecordExistive(picEventTimeSec, dataList) ? View.VISIBLE : View.GONE);
        }

        // A picture whose file no longer exists is deleted from the database. The screen then
        // closes with result code 101.
        if (!FileHelper.isExist(selectedAlbum.getPicPath())) {
            // 图片文件不存在了
            showMessage(getString(R.string.media_preview_tip_file_not_exist));
            DDbUtils.deleteObj(selectedAlbum);
            setResult(101);
            finish();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The title's right-hand action opens card replay for the current picture's event time.
     */
    @Override
    public void topRightTitleClick(View v) {
        dealPositionSDCardVideo();
    }

    /**
     * Sharing works differently per item. A fisheye picture is first composed through
     * MediaPSActivity.componeFishPicture and the result is shared. A plain picture instead opens
     * MediaPSActivity in mode 1 and shares nothing here. A time-lapse item shares its stored path.
     * An empty path skips sharing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_play_media_l_layout_share_btn:
                String picPath = null;
                if (selectedAlbum != null) {
                    picPath = selectedAlbum.getPicPath();

                    if (isFishDevice) {
                        picPath = MediaPSActivity.componeFishPicture(picPath);
                    } else {
                        MediaPSActivity.jump(this, picPath, 1);
                        break;
                    }
                } else if (selectAlbumIndex != null) {
                    picPath = selectAlbumIndex.getAlbumIndexPath();
                }

                if (!TextUtils.isEmpty(picPath)) {
                    MobShare.mobSharePic(this, picPath);
                }

                break;
            // Prev/next step through albumJsonList, which exists only for picture types.
            case R.id.local_play_media_last_fish_pic_btn:
                // 上一张全景图片
                Llog.debug("观看上一张全景图片");
                updateImg(false);
                break;
            case R.id.local_play_media_next_fish_pic_btn:
                // 下一张全景图片
                Llog.debug("观看下一张全景图片");
                updateImg(true);
                break;
        }
    }

    /**
     * Stops at either end with no wrap-around; for example, with 5 pictures and selPos 4, next
     * returns without change. It reloads through Glide into target, so the stored SharkLibrary
     * callback receives the new bitmap.
     */
    private void updateImg(boolean isNext) {
        if (isNext) {
            if (selPos == albumJsonList.size() - 1) {
                Llog.debug("已经是最后一张了");
                return;
            }
            selPos++;
        } else {
            if (selPos == 0) {
                Llog.debug("已经是第一张了");
                return;
            }
            selPos--;
        }
        selectedAlbum = albumJsonList.get(selPos);

        Llog.debug("更新图片");
        updateImageViaPath(selectedAlbum.getPicPath());

        activityRes.setName(selectedAlbum.getDevice_name());
        initTitle();

        albumTimeTV.setText(selectedAlbum.getAlbum_date() + " " + selectedAlbum.getAlbum_time());
        if (selectedAlbum.getType() == AlbumTypeEnum.FACE_DETECT_PIC.getIntValue()) {
            // 识人搜
            albumFaceIconIV.setImageResource(selectedAlbum.getDetect_info().equals("some person") ?
                    R.drawable.album_filter_type_item_stranger_check : R.drawable.icon_album_filter_family_picture_check);
            albumFaceNameTV.setText(selectedAlbum.getDetect_info().equals("some person") ?
                    getString(R.string.media_file_type_face_stranger) : selectedAlbum.getDetect_info());
        }
    }

    /**
     * Loads a blank page and stops loading before releasing the WebView reference, so the GIF
     * stops playing.
     */
    @Override
    protected void onDestroy() {
        if (gifWebView != null) {
            gifWebView.loadUrl("about:blank");
            gifWebView.stopLoading();
            gifWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Only shows a warning toast; callers continue either way.
     */
    public void checkExternalStorageState() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            TipToast.show(this, getString(R.string.media_play_tip_external_storage_state_error));
        }
    }

    /**
     * Loop flag for progressThread. It is set by refreshBrinnoProgressUI and cleared by the
     * failure message or when progress reaches 100.
     */
    private boolean isShowProgress;
    /**
     * Current progress percentage, written only by progressThread and read by
     * finishProgressThenDismiss to pick the sprint step.
     */
    private int brinnoProgressInt;
    // 三个阶段, 每个阶段的最大值不同, 均小于100.
    private int progressStep = 1;               // 冲刺时的速度, 就是每次更新时的增加值。
    private int limitProgress = 33;             // 当前阶段进度能走到的最大值。
    private int timeStep = 300;                 // 冲刺时线程睡眠时间, 进度更新的频率。越小频率越高, 于是进度条移动地越快。
    public static final int GIF_STATUS_START_GET_FILE = 0x0201;         // 513，开始获取文件
    public static final int GIF_STATUS_START_UN_ZIP = 0x0221;           // 545，开始解压缩
    public static final int GIF_STATUS_START_MAKE_GIF = 0x0231;         // 561，开始合成动态图
    public static final int GIF_STATUS_ALL_DONE_SUCCESS = 0x0666;       // 1638，全部操作成功
    public static final int GIF_STATUS_FAILED = 0x0333;                 // 819，标识失败
    public static final int GIF_STATUS_DISMISS_PROGRESS = 0x3322;       // 13090，进度跑完，进度条消失

    /**
     * Each tick adds progressStep and caps the sum at limitProgress, then sleeps timeStep ms. For
     * example, at step 1 and 300 ms it reaches 33 in about 10 seconds and holds there until the
     * ceiling rises. When the flag is cleared, including on failure, it also posts
     * GIF_STATUS_DISMISS_PROGRESS.
     */
    Thread progressThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (isShowProgress) {
                // 走快点就会走"冲刺"
                brinnoProgressInt += progressStep;
                if (brinnoProgressInt > limitProgress) {
                    brinnoProgressInt = limitProgress;
                }

                // Reachable only once limitProgress is 100, which finishProgressThenDismiss sets
                // after success.
                if (brinnoProgressInt >= 100) {
                    brinnoProgressInt = 100;
                    isShowProgress = false;
                }

                brinnoProgressView.setProgress(brinnoProgressInt);

                // 更新progress时间间隔。
                try {
                    Thread.sleep(timeStep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_DISMISS_PROGRESS);
        }
    });

    /**
     * Created as a field, so it is bound to the main thread and its view updates run there. Stage
     * messages raise the ceiling from the initial 33 to 46, 59 and then 91. Progress therefore
     * creeps during each stage but never reaches 100 before success.
     */
    private Handler brinnoStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GIF_STATUS_START_MAKE_GIF:
                    limitProgress = 91;
                    Llog.info("开始合成动态图, " + "limitProgress = " + limitProgress);
                    break;
                case GIF_STATUS_START_UN_ZIP:
                    limitProgress = 59;
                    Llog.info("开始解压缩, " + "limitProgress = " + limitProgress);
                    break;
                case GIF_STATUS_START_GET_FILE:
                    limitProgress = 46;
                    Llog.info("开始获取文件, " + "limitProgress = " + limitProgress);
                    break;
                // Clears the loop flag so progressThread exits, and brings the WebView back at
                // once.
                case GIF_STATUS_FAILED:
                    Llog.debug("操作失败，进度消失。");
                    isShowProgress = false;
                    refreshBrinnoProgressUI(false);
                    break;
                case GIF_STATUS_ALL_DONE_SUCCESS:
                    Llog.debug("操作成功，跑完进度条再消失。");
                    finishProgressThenDismiss();
                    break;
                // After success, mediaPath already holds the local GIF path that
                // makeGifByFilesInFolder set on the worker thread.
                case GIF_STATUS_DISMISS_PROGRESS:
                    // 这里显示gif
                    Llog.debug("进度已跑完， 进度条消失， 显示动态图 gif.");
                    try {
                        gifWebView.loadUrl("file://" + mediaPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 跑完就消失。
                    refreshBrinnoProgressUI(false);
                    break;
            }
        }
    };

    /**
     * Showing starts progressThread, and a Java Thread can be started only once. So this may be
     * called with true at most once per activity. Hiding changes only visibility and the flag.
     */
    private void refreshBrinnoProgressUI(boolean isShow) {
        isShowProgress = isShow;
        if (isShow) {
            gifWebView.setVisibility(View.GONE);
            brinnoProgressView.setVisibility(View.VISIBLE);
            brinnoStatusTipTV.setVisibility(View.VISIBLE);
            progressThread.start();
        } else {
            brinnoProgressView.setVisibility(View.GONE);
            brinnoStatusTipTV.setVisibility(View.GONE);
            if (gifWebView != null) {
                gifWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For an item not yet received, this fetches the file, unpacks it and builds the GIF on a
     * background thread. It sends a stage message before each step and stops at the first failure.
     * A received item is shown right away.
     */
    private void dealBrinnoData(boolean isReceived) {
        if (!isReceived) {
            // 显示progress
            refreshBrinnoProgressUI(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker thread a Looper so any Handler created on it does not
                    // throw; the loop itself is never started.
                    Looper.prepare();

                    Llog.debug("设备中gif.tar文件全路径 srcFileName：" + mediaPath);
                    // The local file name is the last path segment; for example, "/a/b/x.tar"
                    // gives "x.tar".
                    String[] tempsStr = mediaPath.split("/");
                    String localFileName = tempsStr[tempsStr.length - 1];
                    Llog.debug("本地gif.tar文件名：" + localFileName);

                    File gifPicFile = new File(AppCache.getInstance().getCachePath(), localFileName);
                    String dstFilePath = gifPicFile.getAbsolutePath();
                    Llog.debug("本地gif.tar文件路径：" + dstFilePath);
                    try {
                        // createNewFile returns false if the file already exists, so a leftover
                        // file with this name is removed first.
                        if (gifPicFile.exists() && !gifPicFile.delete()) {
                            Llog.waring("文件删除 失败");
                        }
                        if (gifPicFile.createNewFile()) {
                            // 获取文件
                            brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_START_GET_FILE);
                            // Each stage message is sent before its step starts, so the progress
                            // ceiling rises while the step runs.
                            if (getFileFromDevice(selectAlbumIndex, gifPicFile)) {
                                // 解压缩
                                brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_START_UN_ZIP);
                                if (unZipFile(dstFilePath)) {
                                    // 合成gif
                                    brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_START_MAKE_GIF);
                                    if (makeGifByFilesInFolder(localFileName)) {
                                        brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_ALL_DONE_SUCCESS);
                                    } else {
                                        // 合成失败
                                        brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_FAILED);
                                    }
                                } else {
                                    // 解压缩失败
                                    brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_FAILED);
                                }
                            } else {
                                // 获取文件失败
                                brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_FAILED);
                                // Only this branch removes the local file. After an unzip or build
                                // failure the file stays until the next attempt removes it.
                                if (!gifPicFile.delete()) {
                                    Llog.waring("文件删除 失败");
                                }
                            }

                        } else {
                            // 创建本地文件失败
                            brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_FAILED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        brinnoStatusHandler.sendEmptyMessage(GIF_STATUS_FAILED);
                        Llog.error("创建文件异常：" + e);
                    }
                }
            }).start();
        } else {
            // 本地已有gif文件, 直接显示动态图
            try {
                Llog.debug("gif 路径：file://" + mediaPath);
                gifWebView.loadUrl("file://" + mediaPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the device manager by the item's device ID and copies the device file at mediaPath
     * to the local file. The last argument, 100000, is passed through unchanged.
     */
    private boolean getFileFromDevice(AlbumIndexBean selectAlbumIndex, File gifPicFile) {
        ViewDeviceJson viewDeviceJson = new ViewDeviceJson();
        viewDeviceJson.setDevice_id(selectAlbumIndex.getAlbumIndexDeviceId());
        DeviceManager deviceManager = DeviceFactory.instance.getDeviceManger(viewDeviceJson);
        boolean isGetFileSuccess = deviceManager.getFile(mediaPath, gifPicFile.getAbsolutePath(), 100000);
        Llog.debug("从设备获取文件； 本地文件名:" + gifPicFile.getName() + "  ;getFile 操作是否成功 ：" + isGetFileSuccess + " ; 设备文件全路径：" + mediaPath);
        return isGetFileSuccess;
    }

    /**
     * Any exception becomes false, so the caller sends GIF_STATUS_FAILED instead of reaching its
     * catch block.
     */
    private boolean unZipFile(String dstFilePath) {
        // As 7z x '<archive>' '-o<cache path>' -aoa: unpacks into the cache path, overwriting.
        try {
            new Expander().expand(new File(dstFilePath), new File(AppCache.getInstance().getCachePath()));
            return true;
        } catch (Exception e) {
            Llog.error("解压缩异常：" + e);
            return false;
        }
    }

    /**
     * The frame folder is the cache path plus the local file name up to its first dot; for
     * example, "x.tar" gives "<cache>/x". The GIF gets a millisecond timestamp in its name.
     */
    private boolean makeGifByFilesInFolder(String localFileName) {
        boolean isMakeSuccess = true;

        String[] folders = localFileName.split("\\.");      // 点号特殊，用2个反斜线引领。
        String gifResFolder = AppCache.getInstance().getCachePath() + File.separator + folders[0];
        String gifFileName = "Gif_" + System.currentTimeMillis() + ".gif";
        int repeatTimes = 0;
        int timeInterval;

        List<File> fileList = FileUtil.getFileListInPath(gifResFolder);
        if (fileList == null) {
            return false;
        }
        // Fewer than 30 frames play at 150 ms each. Larger sets share about 10 seconds, using
        // integer division; for example, 50 frames give 200 ms and 400 frames give 25 ms. An empty
        // folder fails.
        int picSum = fileList.size();
        if (picSum > 0) {
            if (picSum < 30) {
                timeInterval = 150;
            } else {
                // 保证播放时长合适, 总时间固定, 根据数量计算时间间隔。
                timeInterval = 10000 / picSum;
            }
            Llog.debug("gif 时间间隔：" + timeInterval);

            String gifFilePath = AppCache.getInstance().getGifPicPath() + File.separator + gifFileName;
            // On success, the new path and the received flag are written to the bean and the
            // database, so reopening the item shows the GIF without fetching it again.
            if (FileUtil.createGifByFiles(fileList, gifFilePath, timeInterval, repeatTimes)) {
                // 修改数据库的albumIndexPath和是否收到两个字段。
                selectAlbumIndex.setAlbumIndexPath(gifFilePath);
                selectAlbumIndex.setAlbumIndexIsReceived(true);
                DDbUtils.updateBrinno(selectAlbumIndex);

                mediaPath = selectAlbumIndex.getAlbumIndexPath();
                Llog.debug("合成gif 成功结束, 新媒体信息：" + selectAlbumIndex.toString());
            } else {
                isMakeSuccess = false;
            }
        } else {
            isMakeSuccess = false;
        }
        return isMakeSuccess;
    }

    /**
     * The sprint step depends on how far progress already is, with 300 ms per tick. At 40 the step
     * is 13, reaching 100 in 5 ticks (40 + 65, capped). At 60 it is 7, taking 6 ticks. At 85 it is
     * 4, taking 4 ticks. Raising the ceiling to 100 is what lets progressThread finish.
     */
    private void finishProgressThenDismiss() {
        // 控制第三阶段, 少于一定的值, 刷新速度很快。
        if (brinnoProgressInt >= 0 && brinnoProgressInt < 50) {
            progressStep = 13;
        } else if (50 <= brinnoProgressInt && brinnoProgressInt < 78) {
            progressStep = 7;
        } else if (78 <= brinnoProgressInt && brinnoProgressInt < 100) {
            progressStep = 4;
        }

        limitProgress = 100;
    }
}
