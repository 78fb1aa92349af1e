/*
 * Shows the signed-in user's cameras as a list tab and keeps that list current. On first view it
 * fills the list from a JSON copy of the last server reply kept in shared preferences. It then
 * reloads from the device REST service through RxJava on resume, pull-to-refresh, a refresh
 * broadcast, a matching activity result or reattachment of the kept view, and saves each
 * successful reply for the next start. Both load paths write the shared paging state (deviceData,
 * count, isEnd, pageIndex) and then copy deviceData into the adapter's dataList. P2P connect,
 * login and user-count messages patch matching dataList rows in place, while fisheye devices get
 * their distortion parameters fetched and stored when none are found locally.
 */
package arz.comone.dep4shark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.HttpMessage;
import arz.comone.beans.ConditionTypeEnum;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.QueryCondition;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.DDbUtils;
import arz.comone.dao.MemoryCache;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceStatusEnum;
import arz.comone.p2pcry.meye.function.ImageDrawerManager;
import arz.comone.p2pcry.msg.INetworkMsgNotify;
import arz.comone.p2pcry.msg.NetworkMsg;
import arz.comone.p2pcry.msg.beans.MsgConnectResult;
import arz.comone.p2pcry.msg.beans.MsgLoginResult;
import arz.comone.p2pcry.msg.beans.MsgUserCountResult;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.camera.CameraSettingActivity;
import arz.comone.ui.camera.CameraShareActivity;
import arz.comone.ui.config.ConfigPickDeviceTypeAty;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.share.ShareGetDevice;
import arz.comone.utils.Llog;
import arz.comone.utils.PhoneNetUtil;
import arz.comone.utils.StrUtil;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraFragment extends ListFragment<ViewDeviceJson> implements INetworkMsgNotify

{

    /**
     * Shared by every instance because it is static; -1 is read as "phone has no network" both
     * when drawing rows and on pull-to-refresh, and it is updated in onCreateView and
     * OnPullToRefresh.
     */
    private static int                 PHONE_NET_TYPE = -1;

    /** 当前绘制的item */
    public static ViewDeviceJson       flag;

    //添加设备弹框
    private PopupWindow        popupWindow;

    public ViewDeviceJson item;

    //摄像头列表，当摄像头数量为0时，显示的一张图片提示
    private RelativeLayout     camera_no_item_layout;
    private ImageView          camera_item_imageView;

    public static final int    RELATION_TYPE_SHARED = 1;
    //接收到刷新摄像头列表的广播，刷新列表
    private CameraReceiver mReceiver;

    //设备个数
    private int                count                = 0;
    //当前页码
    private int                pageIndex            = 1;
    /**
     * Used with pageIndex for the end-of-list test pageIndex * defaultPageSize >= count; for
     * example page 1 with 15 devices gives 20 >= 15, so isEnd becomes true, while 25 devices leave
     * isEnd unchanged.
     */
    private int                defaultPageSize      = 20;
    //设备列表
    private List<ViewDeviceJson> deviceData           = new ArrayList<>();
    //json转换器
    private Gson               gson                 = new Gson();
    //是否是最后一页
    private boolean            isEnd                = false;
    //是否正在加载数据
    private boolean            isLoading            = false;

    /**
     * Kept across onCreateView calls so the inflated list is reused; showMessage(10) sets it back
     * to null so that a later onCreateView inflates a fresh view.
     */
    private View               rootView;

    /**
     * True until loadLocalList first runs, so the saved list is shown at most once per fragment
     * instance and later loads come only from the server.
     */
    private boolean            isNeedLocal          = true;

    //收到设备在线状态结果后刷新界面
    private Handler            initAllHandler       = new Handler()
    {
        // Any message, whatever its what value, leads to a repaint; the message content is not
        // read.
        @Override
        public void handleMessage(Message msg)
        {
            Llog.debug("接收到获取设备在线状态 结果,刷新");
            repaint();
        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * even though it is empty.
     */
    public CameraFragment()
    {
    }

    /**
     * 子类在这里指定界面“样式”（列表框，表格还是面板等）
     */
    @Override
    public void initRes()
    {
        // Layout, icon, title and tab name are handed to the ListFragment base, which reads them
        // when it builds the page.
        fragmentRes.setFragmentView(R.layout.main_tab_page_device_list);
        fragmentRes.setImage(R.drawable.main_container_item_tab_icon_camera);
        fragmentRes.setTitleNameResId(R.string.device_list_frag_title);
        fragmentRes.setTabName(R.string.main_container_tab_name_devices);
        // 可以增加其他界面元素的Res id
        listViewRes.setSwipeRefreshView(R.id.camera_swipe_refresh);
        // The list view, its row layout and the swipe-refresh view are named here; each row built
        // from the row layout is filled in by getListItemView.
        listViewRes.setListView(R.id.camera_list2);
        listViewRes.setListItemView(R.layout.main_tab_page_device_list_item);
        listViewRes.setListType(3);
        // camera_add_btn is handled in onClick, where it opens the add-device popup.
        fragmentRes.getButtonIDList().add(R.id.camera_add_btn);
        fragmentRes.getButtonIDList().add(R.id.camera_top_left_test_btn);
    }

    // 订阅消息：3 用户数量变化，1 连接结果，2 登录结果
    private void initNetworkMsg()
    {
        // Called only from onCreateView while no receiver is held, and onDestroy unsubscribes
        // these same three types, so each subscription is made once per registration cycle.
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_USER_COUNT, this);
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_CONNECT, this);
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_LOGIN, this);
    }

    private void initAndLoginP2P()
    {
        Llog.debug("初始化P2P");
        // Registers ImageDrawerManager's instance as the stream observer on CameraManager.
        CameraManager.setStreamObserver(ImageDrawerManager.Instant());
    }

    /** add2ManagerNoRepeat : 添加到manager，不重复添加 */
    private void add2ManagerNoRepeat(List<ViewDeviceJson> deviceList)
    {
        // A null list is ignored; otherwise each entry is handed to CameraManager in list order.
        if (null != deviceList)
        {
            for (ViewDeviceJson viewDeviceJson : deviceList)
            {
                String cameraName = viewDeviceJson.getDevice_name();
                String cameraID = viewDeviceJson.getDevice_id();
                String cameraUserName = viewDeviceJson.cameraUserName;
                String cameraPassword = viewDeviceJson.cameraPassword;
                String cameraIp = viewDeviceJson.getP2p_server_ip();

                CameraManager.addDeviceThenCreateCameraItem(viewDeviceJson);
            }
        }
    }

    /**
     * Send notifications are ignored; only received messages change the list.
     */
    @Override
    public void OnSendMsg(int nType, int nSendCount)
    {
    }

    @Override
    public void OnRecvMsg(Message msg)
    {
        // msg.obj is cast to the result class that matches msg.what, so the sender must pair them
        // that way; any other what value passes through the switch with no effect.
        switch (msg.what)
        {
            case NetworkMsg.MSG_CONNECT: // 连接结果
            {
                MsgConnectResult connectResult = (MsgConnectResult) msg.obj;
                updateDeviceConnectStatus(connectResult.strID, connectResult.nStatus);
                Llog.info("接收到连接结果：" + connectResult.toString());
            }
                break;
            case NetworkMsg.MSG_LOGIN: // 登录结果
            {
                MsgLoginResult loginResult = (MsgLoginResult) msg.obj;
                updateDeviceLoginStatus(loginResult.strID, loginResult.nStatus);
                Llog.info("接收到登录结果：" + loginResult.toString());
            }
                break;
            case NetworkMsg.MSG_USER_COUNT: // 用户数量变化
            {
                MsgUserCountResult userCountResult = (MsgUserCountResult) msg.obj;
                updateDeviceUserCount(userCountResult.strID, userCountResult.nUserCount,
                                      userCountResult.nMaxUserCount);
                Llog.info("接收到用户数量变化：" + userCountResult.toString());
            }
                break;
        }
    }

    /**
     * Scans all of dataList rather than stopping at the first match, so every row with this device
     * id gets the new counts; the adapter is redrawn only when at least one row matched.
     */
    private void updateDeviceUserCount(String deviceID, int nUserCount, int nMaxUserCount)
    {
        boolean isNeedChange = false;
        for (ViewDeviceJson viewDeviceJson : dataList)
        {
            if (viewDeviceJson.getDevice_id().equals(deviceID))
            {
                viewDeviceJson.currentUserCount = nUserCount;
                viewDeviceJson.maxUserCount = nMaxUserCount;
                isNeedChange = true;
            }
        }
        if (isNeedChange)
        {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** updateDeviceConnectStatus : 更新连接状态 */
    private void updateDeviceConnectStatus(String deviceID, int nStatus)
    {
        // Same pattern as the user-count update: every row whose id equals deviceID takes nStatus,
        // and a message for a device not in the list causes no redraw.
        boolean isNeedChange = false;
        for (ViewDeviceJson viewDeviceJson : dataList)
        {
            if (viewDeviceJson.getDevice_id().equals(deviceID))
            {
                viewDeviceJson.cameraConnectStatus = nStatus;
                isNeedChange = true;
            }
        }
        if (isNeedChange)
        {
            getAdapter().notifyDataSetChanged();
        }
    }

    private void updateDeviceLoginStatus(String deviceID, int nStatus)
    {
        boolean isNeedChange = false;
        //注意这里使用的是dataList
        for (ViewDeviceJson viewDeviceJson : dataList)
        {
            if (viewDeviceJson.getDevice_id().equals(deviceID))
            {
                // dataList holds the rows the adapter draws, so the changed status shows after
                // notifyDataSetChanged; deviceData is not touched here.
                viewDeviceJson.cameraLoginStatus = nStatus;
                isNeedChange = true;
            }
        }
        if (isNeedChange)
        {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before any row is drawn so that the no-network text in getListItemView reflects the
        // current connection.
        refreshNetState();
        // rootView is kept across view re-creation. The broadcast receiver and the network
        // messages are registered once, while no receiver is held, and released in onDestroy.
        if (rootView == null)
        {
            // First creation: the base class inflates the page, and the no-device hint views are
            // looked up once and kept in fields.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            camera_no_item_layout = (RelativeLayout) rootView.findViewById(R.id.camera_no_item_layout);
            //获取在rl中加载进来的imageView控件
            camera_item_imageView = (ImageView) camera_no_item_layout.findViewById(R.id.camera_item_imageView);

            //摄像头列表刷新广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("uu.smart.home.action.refresh.camera.list");  //自定义一个广播
            // The receiver and the three message subscriptions are registered together, only while
            // none is held; onDestroy releases both and nulls mReceiver.
            if (mReceiver == null)
            {
                mReceiver = new CameraReceiver();
                getActivity().registerReceiver(mReceiver, intentFilter);
                initNetworkMsg();
            }
            Llog.debug("1 onCreateView  rootView == null");
        }
        else if (rootView.getParent() != null)
        {
            // A reused rootView still attached to its old parent must be detached first, because
            // Android throws when a view that already has a parent is added again; the list is
            // then reloaded. A reused view with no parent is returned without a refresh.
            Llog.info("2 onCreateView  rootView.getParent != null");
            ((ViewGroup) rootView.getParent()).removeView(rootView);  //移除parent对rootView中view的管理
            refreshData();  //刷新设备列表
        }
        // Only the first onCreateView shows the saved copy, so the user sees the last known
        // devices before the server replies.
        if (isNeedLocal)
        {
            loadLocalList();
        }

        return rootView;
    }

    public void loadLocalList()
    {
        // Cleared before any check, so the saved copy is tried once even when no user is cached or
        // nothing was saved.
        isNeedLocal = false;
        UserJson userJson = AppCache.getInstance().getUser();
        if (userJson != null)
        {
            String gsonStr = SharedPrefUtil.getCameraList(userJson.getUser_id());
            if (!TextUtils.isEmpty(gsonStr))
            {
                Llog.debug("本地存储的 设备列表  gsonStr ：" + gsonStr);
                // The saved string is the whole UUResponse that getCameraList serialised; a
                // TypeToken is needed because the generic element type is erased at runtime and
                // Gson could not rebuild ViewDeviceJson rows without it.
                UUResponse<RowsObjBean<ViewDeviceJson>> localResponse = gson.fromJson(gsonStr, new
                        TypeToken<UUResponse<RowsObjBean<ViewDeviceJson>>>()
                        {
                        }.getType());

                RowsObjBean<ViewDeviceJson> localDeviceList = localResponse.getObj();
                if (localDeviceList != null)
                {
                    Llog.debug("3 onCreateView 取出本地设备列表 设备列表对象 : " + localDeviceList.toString());
                    // The adapter's rows are emptied as soon as a saved reply with an obj exists,
                    // before any rows are checked.
                    getDataList().clear();
                    if (ValidatorUtil.isEmpty(localDeviceList.getRows()))
                    {
                        isEnd = true;
                    }
                    else
                    {
                        if (!ValidatorUtil.isEmpty(deviceData))
                        {
                            deviceData.clear();
                        }
                        deviceData.addAll(localDeviceList.getRows());
                    }

                    // Same paging rules as dealDeviceList: a saved total of 0 shows the no-device
                    // hint, and with page 1 and a total of 45, 20 < 45 leaves isEnd as it was.
                    count = localDeviceList.getTotal();
                    if (count <= 0)
                    {
                        camera_no_item_layout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        camera_no_item_layout.setVisibility(View.GONE);
                    }
                    if (pageIndex * defaultPageSize >= count)
                    {
                        isEnd = true;
                    }

                    if (!ValidatorUtil.isEmpty(deviceData))
                    {
                        // Rows reach the adapter only when deviceData has entries; otherwise the
                        // list stays cleared.
                        getDataList().addAll(deviceData);
                        getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // TYPE_QR_CODE and TYPE_SHARE_CODE tell ShareGetDevice which way a share is taken. Each choice
            // dismisses the popup, which also restores the window alpha.
            case R.id.scan_qr_code_share_btn:                  // 扫描分享码添加设备
                ShareGetDevice.jump(getActivity(), ShareGetDevice.TYPE_QR_CODE);
                popupWindow.dismiss();
                break;
            case R.id.bind_camera_normal_btn:                 //普通验证码绑定摄像机
                ConfigPickDeviceTypeAty.jump(getActivity(), true);
                popupWindow.dismiss();
                break;
            case R.id.share_code_get_camera_btn:              //上传分享码
                Llog.debug("点击了 popupWindow 分享码 按钮");
                ShareGetDevice.jump(getActivity(), ShareGetDevice.TYPE_SHARE_CODE);
                popupWindow.dismiss();
                break;
            // The popup's three buttons are wired back to this same onClick in showPopupWindow,
            // which is why their ids are handled here together with the add button.
            case R.id.camera_add_btn:
                showPopupWindow(v);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new PopupWindow on every call and stores it in popupWindow, which the three choice
     * handlers in onClick dismiss.
     */
    public void showPopupWindow(View view)
    {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.config_add_device_popwindow, null);
        LinearLayout scanQrCodeShareBtn = (LinearLayout) contentView.findViewById(R.id.scan_qr_code_share_btn);    //二维码扫描
        LinearLayout bindCameraNormalBtn = (LinearLayout) contentView.findViewById(R.id.bind_camera_normal_btn);    //验证码添加
        LinearLayout shareCodeGetCameraBtn = (LinearLayout) contentView.findViewById(R.id.share_code_get_camera_btn); // 分享码添加

        scanQrCodeShareBtn.setOnClickListener(this);
        bindCameraNormalBtn.setOnClickListener(this);
        shareCodeGetCameraBtn.setOnClickListener(this);

        //获取屏幕宽度
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The popup is half the screen wide; a 1080 px wide display gives 540.
        width = width / 2;
        Llog.debug("屏幕宽度的一半是：" + width);
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置点击外面可消失
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Returning false passes every touch on to the popup's normal handling; the interceptor
        // only logs.
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Llog.info("触摸了popupWindow");
                // 这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });
        //监听popupwindow消失事件，取消遮盖层
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Runs on every dismissal, whether by a menu choice or by an outside touch, so the
                // dim set when showing the popup is always lifted.
                backgroundAlpha(getActivity(), 1f);
            }
        });
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_add_cam_pop_window));
        // The x offset lines the popup's right edge up 10 px right of the anchor's right edge:
        // with a width of 540 and a 96 px button the offset is -434, so the popup spans from
        // anchorLeft - 434 to anchorLeft + 106, which is anchorRight + 10.
        popupWindow.showAsDropDown(view, -width + view.getWidth() + 10, 0);
        //设置弹框出现前  背景色变灰色，有一种聚焦的效果
        backgroundAlpha(getActivity(), 0.3f);
    }

    //设置弹框出现前，背景色变灰色
    private void backgroundAlpha(Activity activity, float bgAlpha)
    {
        // Sets the whole window's alpha and adds FLAG_DIM_BEHIND; the flag is added on both
        // dimming and restoring, only the alpha changes between 0.3 and 1.
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * Fills one row for viewDeviceJson and returns the same view. Every listener is reattached on
     * each call, so the row's buttons always act on the entry passed in this call.
     */
    @Override
    public View getListItemView(View view, final ViewDeviceJson viewDeviceJson)
    {
        //摄像头名称
        String cameraNam = StrUtil.noNullStr(viewDeviceJson.getDevice_name());
        // 设备分享过来的标注
        if (!viewDeviceJson.isMasterUser())
        {
            // Devices where the user is not the master user get a localized "from share" suffix
            // after the name; a null name becomes the noNullStr result first.
            cameraNam += " (" + getString(R.string.device_list_type__from_share) + ")";
        }
        TextView cameraNameTV = (TextView) view.findViewById(R.id.item_camera_name);
        TextView testDeviceIDTV = (TextView) view.findViewById(R.id.test_device_id_tv);
        cameraNameTV.setText(cameraNam);
        // The device id text view is hidden for every row.
        testDeviceIDTV.setVisibility(View.GONE);

        //摄像头状态
        TextView cameraOnlineStatus = (TextView) view.findViewById(R.id.item_camera_status);
        // Overwritten by each row drawn, so the static field holds the last bound entry, not the
        // one the user tapped.
        flag = viewDeviceJson;  //保存当前item的信息
        // With no network (-1) every row shows the phone-offline text instead of the device's own
        // status.
        if (-1 == PHONE_NET_TYPE)
        {
            cameraOnlineStatus.setText(getString(R.string.device_list_status_phone_no_network));
        }
        else
        {
            // The device status number is mapped through DeviceStatusEnum to a string resource id.
            int resId = DeviceStatusEnum.getEnumByType(viewDeviceJson.getDevice_status()).getUserStrResID();
            cameraOnlineStatus.setText(getString(resId));
        }

        //判断是否是鱼眼摄像机
        boolean isFishDevice;
        // A fisheye device is recognised here by a non-empty device_fish_id.
        if ((!TextUtils.isEmpty(viewDeviceJson.getDevice_fish_id())))
        {
            isFishDevice = true;
        }else
        {
            isFishDevice = false;
        }
        ImageView camNormalImgView = (ImageView) view.findViewById(R.id.item_camera_img_view_normal);
        ImageView fishImgView = (ImageView) view.findViewById(R.id.item_camera_img_view_fish);
        //在if中判断是否是全景摄像机，显示对应view
        if ((isFishDevice))
        {
            // Fisheye rows show the square preview box, hide the normal play button and get the
            // fisheye background in the normal image view; the snapshot then goes to the fisheye
            // image view instead.
            view.findViewById(R.id.item_camera_fish_preview_square_rlayout).setVisibility(View.VISIBLE);  //显示全景摄像机的预览框用
            view.findViewById(R.id.item_camera_play_btn_normal).setVisibility(View.GONE);
            camNormalImgView.setImageDrawable(getResources().getDrawable(R.drawable.camera_list_fish_device_bg));
        }

        //摄像头截屏，使用Glide将图片显示在imageView中
        String imagePath = VideoRecordWithMp4.getDevicePicPath(viewDeviceJson.getDevice_id());
        // File.lastModified returns 0 when the snapshot file does not exist, so a missing file
        // yields the signature "0".
        String lastModifiedTime = String.valueOf(new File(imagePath).lastModified());
        Glide
                .with(AppComOne.getInstance())
                .load( imagePath)
                .centerCrop()               //  图片铺满imageView
                .dontAnimate()
                .signature(new StringSignature(lastModifiedTime)) // 以文件修改时间作为签名，截图更新后重新加载
                .into(!isFishDevice? camNormalImgView : fishImgView);

        //点击图片：离线时提示
        camNormalImgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A device status of 2 shows the offline tip; other values only log the P2P server
                // ip.
                if (viewDeviceJson.getDevice_status() == 2)
                {
                    showMessage(getString(R.string.device_list_tip_status_offline));
                }
                Llog.debug("此摄像头所连接的P2P服务器 ip = " + viewDeviceJson.getP2p_server_ip());
            }
        });

        //分享
        View shareCameraBtn = view.findViewById(R.id.item_camera_share_btn);
        shareCameraBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the master user may open sharing; others get the not-master warning dialog.
                if (viewDeviceJson.isMasterUser())
                {
                    CameraShareActivity.jump(getActivity(), viewDeviceJson);
                }
                else
                {
                    showTipNotMaster();
                }
            }
        });
        //回放
        View replayBtn = view.findViewById(R.id.item_camera_replay_btn);
        replayBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A non-master user gets the no-permission-to-replay dialog.
                if (!viewDeviceJson.isMasterUser())
                {
                    new DialogUUCommon(getActivity()).showFailConfirm(getString(R.string
                                                                                        .replay_sdcard_tip_no_permission_see_replay));
                }
            }
        });
        //摄像机设置列表
        View cameraSettingBtn = view.findViewById(R.id.item_camera_setting_btn);
        cameraSettingBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Settings open for every device, shared or owned.
                CameraSettingActivity.jump(getActivity(), viewDeviceJson);
            }
        });
        return view;
    }

    private void showTipNotMaster()
    {
        // Warning dialog with the 20008 error text, used when a shared-device user tries to share.
        new DialogUUCommon(getActivity()).show(R.drawable.dialog_icon_type_warnning, getString(R.string.error_code_msg_20008), null, false, null);
    }

    // 返回登录界面的message
    @Override
    public void showMessage(int errorCode)
    {
        // The base class shows the message first; error code 10 additionally logs the user out.
        super.showMessage(errorCode);
        if (errorCode == 10)
        {
            //切换账号登录
            Llog.debug("会话超时，返回登录界面");
            // Dropping the kept view means a later onCreateView inflates a fresh one instead of
            // reusing this account's list.
            rootView = null;
            // 删除推送别名
            PushAgent pushAgent = PushAgent.getInstance(AppComOne.getInstance());
            String userNameCache = null;
            UserJson user = AppCache.getInstance().getUser();
            if (user != null)
            {
                userNameCache = user.getUser_name();
            }
            // Removing the push alias is wrapped so that a failure there cannot stop the logout;
            // userNameCache is still null when no user is cached.
            try {
                pushAgent.deleteAlias(userNameCache, "UUSmartHome_Push", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        Llog.debug("删除别名返回， boolean：" + b + "; string:" + s);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 清空缓存，返回登录界面
            if (MemoryCache.isLogined())
            {
                // Cached account data is cleared only when MemoryCache reports a login.
                AppCache.getInstance().clear();
            }

            Intent intent = new Intent(getActivity(), LoginAty.class);
            intent.putExtra(LoginAty.JUMP_SOURCE, getClass());
            // CLEAR_TOP with NEW_TASK opens the login screen on top and removes any activities
            // above an existing login instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 111 is checked in onActivityResult, which finishes the host activity
            // when the login screen returns.
            startActivityForResult(intent, 111);
        }
    }

    private void refreshNetState()
    {
        // Stores the phone's current network type; -1 is treated as no network everywhere it is
        // read.
        PHONE_NET_TYPE = PhoneNetUtil.getNetType(getActivity());
    }

    /**
     * OnRefresh
     */
    @Override
    protected void OnPullToRefresh()
    {
        Llog.debug("下拉刷新 OnPullToRefresh()");
        refreshNetState();
        // With no network the spinner is just stopped; no request is made.
        if (-1 != PHONE_NET_TYPE)
        {
            refreshData();
        }
        else
        {
            OnRefreshComplete();
        }
    }

    /**
     * Resets paging to page 1, clears isEnd and empties deviceData so the next reply starts from a
     * clean state, then requests the list. It is reached from onResume, pull-to-refresh, the
     * refresh broadcast, result 100/101 and a reattached rootView.
     */
    private void refreshData()
    {
        if (isEnd)
        {
            isEnd = false;
        }
        if (pageIndex > 1)
        {
            pageIndex = 1;
        }
        if (!ValidatorUtil.isEmpty(deviceData))
        {
            deviceData.clear();
        }
        //加载设备
        Llog.debug("111 刷新摄像机列表 refreshData");
        getCameraList();
    }

    private void getCameraList()
    {
        // In device mode no server request is made and only the spinner is stopped.
        if (AppCache.getInstance().isDeviceMode())
        {
            Llog.debug("getCameraList   离线状态，停止刷新");
            OnRefreshComplete();
            return;
        }
        // No cached user means the request cannot be built, because the query needs the user id:
        // the host is finished, the login screen opened and a timeout tip shown.
        if (AppCache.getInstance().getUser() == null)//没有查到本地缓存的用户信息， 那就跳转回登录界面
        {
            Llog.debug("getCameraList   没有查到本地缓存的用户信息， 那就跳转回登录界面");
            getActivity().finish();
            LoginAty.jump(getActivity(), CameraFragment.class, 1);
            showMessage(getString(R.string.common_tip_login_timeout_relogin));
            return;
        }
        UURequest uuRequest = new UURequest();
        List<QueryCondition> conditionList = new ArrayList<>();
        // A single EQUAL condition on user_id asks for every device related to this user.
        conditionList.add(new QueryCondition(ConditionTypeEnum.EQUAL, "user_id", AppCache.getInstance().getUser()
                .getUser_id()));
        uuRequest.setConditionList(conditionList);
        Llog.debug("getCameraList   请求设备列表, req:" + uuRequest.toString());
        //        retrofit使用
        UUService.getInstance().createService(IDeviceRestful.class).deviceRelationLoad(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<RowsObjBean<ViewDeviceJson>>>()
                {
                    // The request runs on an io thread and all three callbacks run on the main
                    // thread, so onNext can touch the adapter and views; completion and error both
                    // stop the refresh spinner.
                    @Override
                    public void onCompleted()
                    {
                        Llog.debug("获取设备列表完成。");
                        OnRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Llog.debug("获取设备列表异常：" + e.toString());
                        OnRefreshComplete();
                    }

                    @Override
                    public void onNext(UUResponse<RowsObjBean<ViewDeviceJson>> response)
                    {
                        Llog.debug("getCameraList   获取设备列表返回     处理:" + response);
                        if (response.getErrorCode() == 0)
                        {
                            // Error code 0 is success: the adapter's rows are cleared before the
                            // new ones are added, so a reply with no devices leaves an empty list.
                            dataList.clear();
                            Llog.debug("共有几个设备：" + (response.getObj() == null ? 0 : response.getObj().getTotal()));

                            // 本地存储列表
                            String gsonStr = gson.toJson(response);
                            SharedPrefUtil.saveCameraList(AppCache.getInstance().getUser().getUser_id(), gsonStr);
                            Llog.debug("保存最新的 设备列表 : " + gsonStr);

                            // The returned list is the deviceData field itself, so addAll copies
                            // its current entries into dataList.
                            List<ViewDeviceJson> deviceList = dealDeviceList(response.getObj());
                            // 设备列表
                            if (!ValidatorUtil.isEmpty(deviceList))
                            {
                                dataList.addAll(deviceList);
                                // Only a non-empty list is checked for distortion data, on a
                                // background thread.
                                checkDistortionData(deviceList);
                                Llog.debug("getCameraList   获取的设备列表：" + deviceList);
                            }
                            // The adapter is notified even when no devices came back, so the
                            // cleared list is drawn.
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            Llog.waring("getCameraList  失败，" +
                                                " errorCode = " + response.getErrorCode() +
                                                " ; errorMessage: " + response.getErrorMsg());
                            // A non-zero code goes to showMessage(int), where code 10 logs the
                            // user out.
                            showMessage(response.getErrorCode());
                        }
                    }
                });
    }

    //处理获取到的pageData：先清空deviceData再加入新数据，并更新无设备提示与分页状态
    public List<ViewDeviceJson> dealDeviceList(RowsObjBean<ViewDeviceJson> pageData)
    {
        // Updates the paging fields from one reply page and returns deviceData. A null page shows
        // the no-device hint and returns deviceData unchanged, which refreshData has already
        // emptied.
        if (pageData != null)
        {
            if (ValidatorUtil.isEmpty(pageData.getRows()))
            {
                // An empty rows list marks the end and leaves deviceData as it was instead of
                // clearing it.
                isEnd = true;
            }
            else
            {
                if (!ValidatorUtil.isEmpty(deviceData))
                {
                    deviceData.clear();
                }
                deviceData.addAll(pageData.getRows());
            }

            // The server's total drives the hint: 0 or less shows the no-device layout, any
            // positive total hides it, even when this page had no rows.
            count = pageData.getTotal();
            if (count <= 0)
            {
                camera_no_item_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                camera_no_item_layout.setVisibility(View.GONE);
            }
            // With page 1 and a total of 20, 20 >= 20 marks the end; with a total of 21, more
            // pages would remain.
            if (pageIndex * defaultPageSize >= count)
            {
                isEnd = true;
            }
        }
        else
        {
            camera_no_item_layout.setVisibility(View.VISIBLE);
        }
        return deviceData;
    }

    //检测畸变参数文件，如果没有进行本地的参数文件的获取和保存
    public void checkDistortionData(final List<ViewDeviceJson> deviceList)
    {
        Llog.debug("处理畸变参数的获取和存储");
        // The list is copied so the worker thread iterates its own list while the caller goes on
        // using the original; the device entries themselves are shared.
        final List<ViewDeviceJson> snapshot = new ArrayList<>(deviceList);
        // The local database lookups for each device run on this new thread instead of the
        // caller's main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Llog.debug("参数处理线程");
                DistortionBean distortionBean = null;
                for (ViewDeviceJson viewDeviceJson : snapshot)
                {                            //检测畸变参数是否存在
                    Llog.d("循环处理每个设备的畸变参数");
                    if (viewDeviceJson.isFishDevice()) //是否是全景设备
                    {
                        Llog.d("是全景设备");
                        // Only fisheye devices, as reported by isFishDevice, are looked up; a
                        // missing local record starts a server fetch for that device, while an
                        // existing one is left as is.
                        distortionBean = DDbUtils.findDistortion(viewDeviceJson);
                        if (distortionBean == null)
                        {
                            Llog.d("本地没有畸变参数数据，fish_id:" + viewDeviceJson.getDevice_fish_id());
                            getDistortionThenSave(viewDeviceJson);//获取参数文件并存储
                        }
                    }
                    else
                    {
                        Llog.d("不是全景设备");
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the device as the request object and stores whatever DistortionBean the reply carries;
     * errors are only logged, so the next list load retries because no record was saved.
     */
    private void getDistortionThenSave(ViewDeviceJson viewDeviceJson)
    {
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);
        UUService.getInstance().createService(IDeviceRestful.class).getFishArgument(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<DistortionBean>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        Llog.waring("***** retrofit 操作完成。");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Llog.waring("***** retrofit 操作异常：" + e.toString());
                    }

                    @Override
                    public void onNext(UUResponse<DistortionBean> response)
                    {
                        Llog.waring("***** retrofit 返回：" + response.toString());
                        //obj distortionBean
                        DistortionBean distortionBean = response.getObj();
                        // Saved on the main thread, where onNext is delivered, whatever the
                        // reply's error code.
                        DDbUtils.saveObj(distortionBean);
                        Llog.waring("***** retrofit 解析畸变参数：" + distortionBean);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair request 100 with result 101 reloads the whole device list.
        if (requestCode == 100 && resultCode == 101)
        {
            //设备更新，全部刷新设备列表
            refreshData();
        }

        // 111 is the login screen started by showMessage(10); when it returns, the host activity
        // is finished.
        if (requestCode == 111)
        {
            //111：切换账号登录返回
            getActivity().finish();
        }

    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreateView.
        if (mReceiver != null)
        {
            // mReceiver is nulled so that a second onDestroy neither unregisters nor unsubscribes
            // again, and the three unsubscribes mirror initNetworkMsg.
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
            NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_USER_COUNT, this);
            NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_CONNECT, this);
            NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_LOGIN, this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The spinner is stopped on leaving so a request still in flight does not leave it running
        // while paused.
        OnRefreshComplete();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Llog.debug("onResume");
        // The list is reloaded from the server every time the fragment resumes.
        refreshData();
    }

    /**
     * No-op; the list is loaded through getCameraList instead.
     */
    @Override
    @Deprecated
    public void loadSendList()
    {
        // 废弃
    }

    /**
     * Always returns null; parsing is done in dealDeviceList.
     */
    @Override
    @Deprecated
    public List<ViewDeviceJson> loadListRecv(Object obj)
    {
        // 废弃
        return null;
    }

    @Override
    @Deprecated
    public void loadFinish(HttpMessage message)
    {
        // Stops the refresh spinner and clears isLoading if it was set.
        OnRefreshComplete();
        if (isLoading)
        {
            isLoading = false;
        }
    }

    /**
     * Registered in onCreateView for the custom refresh action and unregistered in onDestroy;
     * being registered without a handler, its onReceive runs on the main thread, so refreshData
     * can touch views.
     */
    private class CameraReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is checked again, so only the refresh action reloads the list.
            if (intent.getAction().equals("uu.smart.home.action.refresh.camera.list"))
            {
                refreshData();
            }
        }
    }
}
