/*
 * Shows the signed-in user's device list in a swipe-to-refresh list. The list is first filled from
 * a JSON copy kept in shared preferences, then replaced by a server query on every resume and on
 * pull-to-refresh. A successful server reply is saved back as the new local copy and handed to
 * CameraManager to build camera items. Two more requests follow it: one for fisheye distortion
 * parameters of panoramic devices, and one for the network path state that decides whether devices
 * are reconnected. P2P connect, login and user-count messages arrive through OnRecvMsg and update
 * single adapter rows, while server error code 10 tears down the cached view and session and opens
 * the login screen.
 */
package arz.comone.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import arz.comone.AppComOne;
import arz.comone.base.BaseFragment;
import arz.comone.beans.ConditionTypeEnum;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.P2PPathState;
import arz.comone.beans.QueryCondition;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.DDbUtils;
import arz.comone.dao.MemoryCache;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.msg.INetworkMsgNotify;
import arz.comone.p2pcry.msg.NetworkMsg;
import arz.comone.p2pcry.msg.beans.MsgConnectResult;
import arz.comone.p2pcry.msg.beans.MsgLoginResult;
import arz.comone.p2pcry.msg.beans.MsgUserCountResult;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.config.ConfigPickDeviceTypeAty;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.share.ShareGetDevice;
import arz.comone.utils.Llog;
import arz.comone.utils.PhoneNetUtil;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements INetworkMsgNotify so NetworkMsg can call OnRecvMsg. The subscription lasts from the
 * first real view creation until onDestroy or a session timeout in showMessage.
 */
public class Camera2Fragment extends BaseFragment implements INetworkMsgNotify {
    private ListView listView;
    private DeviceListAdapter devicesAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout noItemLayout;
    private View rootView;
    /**
     * Total reported by the last list that was loaded, local or from the server; a value of 0
     * shows the empty-state layout.
     */
    private int count = 0;
    /**
     * Static, so it is shared by every instance of this fragment. The refresh listener treats -1
     * as having no network.
     */
    private static int PHONE_NET_TYPE = -1;

    public static ViewDeviceJson flag; //存储一个标志的变量。
    public ViewDeviceJson item;
    private PopupWindow popupWindow;

    private Gson gson = new Gson();

    @Override
    public void initRes() {
        fragmentRes.setFragmentView(R.layout.main_tab_page_device_list);
        fragmentRes.setImage(R.drawable.main_container_item_tab_icon_camera);
        fragmentRes.setTitleNameResId(R.string.device_list_frag_title);
        fragmentRes.setTabName(R.string.main_container_tab_name_devices);
        fragmentRes.getButtonIDList().add(R.id.camera_add_btn);
        fragmentRes.getButtonIDList().add(R.id.camera_top_left_test_btn);
        fragmentRes.getButtonIDList().add(R.id.misp_title_name);
    }

    /**
     * When true, getCameraList only stops the refresh spinner and sends no request.
     */
    private boolean isAPSearchMode = false;

    private int testCount = 0;

    /**
     * MSG_SCAN is subscribed here, but OnRecvMsg has no case for it, so scan messages pass through
     * the switch without effect.
     */
    private void subscribeP2PMsg() {
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_USER_COUNT, this);
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_CONNECT, this);
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_LOGIN, this);
        NetworkMsg.instance().subscribeMsg(NetworkMsg.MSG_SCAN, this);
    }

    /**
     * Must remove the same four types that subscribeP2PMsg added. It is called from onDestroy and
     * from the session-timeout path in showMessage.
     */
    private void unSubscribeP2PMsg() {
        NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_USER_COUNT, this);
        NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_CONNECT, this);
        NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_LOGIN, this);
        NetworkMsg.instance().unSubscribeMsg(NetworkMsg.MSG_SCAN, this);
    }
    @Override
    public void OnSendMsg(int msgtype, int paramter) {

    }

    /**
     * Each case casts msg.obj to the result bean for its type and updates the adapter row whose id
     * equals strID. devicesAdapter already exists here, because subscription happens only after
     * onCreateView has created it.
     */
    @Override
    public void OnRecvMsg(Message msg) {
        switch (msg.what) {
            case NetworkMsg.MSG_USER_COUNT: {
                MsgUserCountResult result = (MsgUserCountResult)msg.obj;
                devicesAdapter.updateDeviceUserCount(result.strID, result.nUserCount, result.nMaxUserCount);
                Llog.verbose("接收到用户数量变化："+result.toString());
            }
            break;
            case NetworkMsg.MSG_CONNECT: {
                MsgConnectResult result = (MsgConnectResult)msg.obj;
                devicesAdapter.updateDeviceConnectStatus(result.strID, result.nStatus);
                Llog.verbose("接收到连接结果："+result.toString());
            }
            break;
            case NetworkMsg.MSG_LOGIN: {
                MsgLoginResult result = (MsgLoginResult)msg.obj;
                devicesAdapter.updateDeviceLoginStatus(result.strID, result.nStatus);
                Llog.verbose("接收到登录结果："+result.toString());
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Runs before the reuse check, so even a cached view gets the current network type.
        refreshNetState();
        // rootView is kept across view recreation, so the list, adapter and subscriptions are
        // built only once. A reused view must first be detached from its old parent, because
        // Android throws if a view with a parent is added again.
        if (rootView == null) {
            Llog.debug("1 onCreateView  rootView == null");
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            noItemLayout = (RelativeLayout) rootView
                    .findViewById(R.id.camera_no_item_layout);
            listView = (ListView) rootView.findViewById(R.id.camera_list2);
            devicesAdapter = new DeviceListAdapter(getActivity());
            listView.setAdapter(devicesAdapter);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.camera_swipe_refresh);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshNetState();
                    // -1 means no network, so the spinner is simply stopped instead of sending a
                    // request that would fail.
                    if (-1 != PHONE_NET_TYPE) {
                        getCameraList();
                    } else {
                        onRefreshComplete();
                    }
                }
            });
            // Loading the saved copy first means the list is not blank while the server request
            // started by onResume is in flight. Subscribing after the adapter exists keeps
            // OnRecvMsg from touching a null adapter.
            loadLocalList();
            subscribeP2PMsg();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("uu.smart.home.action.refresh.camera.list");
        } else {
            if (rootView.getParent() != null) {
                Llog.info("2 onCreateView  rootView.getParent != null");
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Called from every path that ends a refresh (success, error, offline, no network, pause) so
     * the spinner never stays on.
     */
    private void onRefreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * The add button and the three popup entries share this listener. The popup entries can only
     * be clicked while the popup exists, so popupWindow is non-null when they dismiss it after
     * launching their screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_camera_normal_btn: // 普通方式，进入相机设备添加页面
                ConfigPickDeviceTypeAty.jump(getActivity(), true);
                popupWindow.dismiss();
                break;

            case R.id.camera_add_btn:
                showPopupWindow(v);
                break;

            case R.id.share_code_get_camera_btn:
                Llog.debug("点击了 popupWindow 分享码 按钮");
                ShareGetDevice.jump(getActivity(), ShareGetDevice.TYPE_SHARE_CODE);
                popupWindow.dismiss();
                break;

            case R.id.scan_qr_code_share_btn: // 扫描二维码，点击添加相机按钮后弹出的POP
                ShareGetDevice.jump(getActivity(), ShareGetDevice.TYPE_QR_CODE);
                popupWindow.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new popup on every tap, half the screen wide and wired back to onClick for its
     * three entries.
     */
    public void showPopupWindow (View view) {

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.config_add_device_popwindow, null);

        LinearLayout scanQrCodeShareBtn = (LinearLayout) contentView.findViewById(R.id.scan_qr_code_share_btn);
        LinearLayout bindCameraNormalBtn = (LinearLayout) contentView.findViewById(R.id.bind_camera_normal_btn);
        LinearLayout shareCodeGetCameraBtn = (LinearLayout) contentView.findViewById(R.id.share_code_get_camera_btn);

        scanQrCodeShareBtn.setOnClickListener(this);
        bindCameraNormalBtn.setOnClickListener(this);
        shareCodeGetCameraBtn.setOnClickListener(this);

        // For example, a 1080 px wide display gives w = 540.
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;

        Llog.debug("屏幕宽度的一半是："+ w);

        popupWindow = new PopupWindow(contentView, w, WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true); // 设置点击popwindow以外的地方，弹出框自动消失

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Llog.info("触摸了popupWindow");
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(getActivity(), 1f);
            }
        });

        popupWindow
                .setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_add_cam_pop_window));
        // The x offset right-aligns the popup with the anchor and then shifts it 10 px right. With
        // w = 540 and a 120 px button the offset is -410, so the popup's right edge ends 10 px
        // past the button's right edge.
        popupWindow.showAsDropDown(view, (- w + view.getWidth()) + 10, 0);
        // Dims the activity to 0.3 while the popup shows; the dismiss listener sets it back to 1
        // however the popup closes.
        backgroundAlpha(getActivity(), 0.3f);
    }

    /**
     * Sets the alpha of the whole activity window rather than the popup. FLAG_DIM_BEHIND is added
     * on every call, for the restore as well as the dim.
     */
    private void backgroundAlpha(Activity activity, float bgAlpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    private void showTipNotMaster() {
        DialogUUCommon dialog = new DialogUUCommon(getActivity());
        dialog.show(R.drawable.dialog_icon_type_warnning,
                getString(R.string.error_code_msg_20008), null, false, null);
    }

    @Override
    public void showMessage(int errorCode) {
        super.showMessage(errorCode);
        // Code 10 is handled as a session timeout: it unsubscribes, removes the push alias, clears
        // cached data and opens the login screen. Every other code only gets the base class
        // handling.
        if (errorCode == 10) {
            Llog.debug("会话超时，返回登录界面");
            // With rootView cleared, the next onCreateView inflates a new view instead of reusing
            // this one.
            rootView = null;
            // The rebuilt view subscribes again.
            unSubscribeP2PMsg();
            // 清除推送别名
            PushAgent mAgent = PushAgent.getInstance(AppComOne.getInstance());
            // userName stays null when no user is cached, and deleteAlias is still called. Any
            // exception from it is caught and printed, so the rest of the logout still runs.
            String userName = null;
            UserJson userJson = AppCache.getInstance().getUser();
            if (userJson != null) {
                userName = userJson.getUser_name();
            }
            try {
                mAgent.deleteAlias(userName, "UUSmartHome_Push", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        Llog.debug("删除别名返回， boolean：" + b + "; string:" + s);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 重置其他资料信息
            if (MemoryCache.isLogined()) {
                AppCache.getInstance().clear();
            }
            Intent intent = new Intent(getActivity(), LoginAty.class);
            intent.putExtra(LoginAty.JUMP_SOURCE, this.getClass());
            // Request code 111 is matched in onActivityResult, which finishes the host activity
            // when login returns.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 111);
        }
    }

    /**
     * Stores the result in the static field, so every instance reads the latest network type.
     */
    private void refreshNetState() {
        PHONE_NET_TYPE = PhoneNetUtil.getNetType(getActivity());
    }


     //加载本地保存的列表
    public void loadLocalList() {
        // The saved list is keyed by user id, so nothing is loaded when no user is cached.
        UserJson user = AppCache.getInstance().getUser();
        if (user != null) {
            String localListStr = SharedPrefUtil.getCameraList(user.getUser_id());
            if (!TextUtils.isEmpty(localListStr)) {
                Llog.debug("加载本地存储的 设备列表  localListStr ："+ localListStr);
                // The stored text is the whole server response as written by getCameraList, so it
                // is parsed back with the same generic UUResponse type.
                UUResponse<RowsObjBean<ViewDeviceJson>> localResponse = gson.fromJson(localListStr,
                        new TypeToken<UUResponse<RowsObjBean<ViewDeviceJson>>>() {}.getType());
                RowsObjBean<ViewDeviceJson> localDeviceList = localResponse.getObj();
                if (localDeviceList != null) {
                    Llog.debug("取出本地设备列表 设备列表对象 : " + localDeviceList.toString());
                    dealDeviceList(localDeviceList);
                    count = localDeviceList.getTotal();
                    noItemLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                }
            }
        }
    }


    /**获取相机列表；没有用户信息时跳转登录*/
    private void getCameraList() {
        // Checks are ordered AP search mode, then offline device mode, then missing user. Only
        // when none applies is a request sent.
        if (isAPSearchMode) {
            refreshLayout.setRefreshing(false);
        } else {
            if (AppCache.getInstance().isDeviceMode()) {
                Llog.debug("getCameraList   离线状态，停止刷新");
                onRefreshComplete();
            } else if (AppCache.getInstance().getUser() == null) {
                Llog.debug("getCameraList   没有查到本地缓存的用户信息， 那就跳转回登录界面");
                // The host activity is finished before the login screen is started from it, so the
                // user cannot go back to a device list without a user.
                getActivity().finish();
                // 执行登录操作
                LoginAty.jump(getActivity(), Camera2Fragment.class, 1);
                showMessage(getString(R.string.common_tip_login_timeout_relogin));
            } else {
                UURequest uuRequest = new UURequest();
                List<QueryCondition> conditionList = new ArrayList<>();
                // Asks the server only for device relations whose user_id equals the cached user's
                // id.
                conditionList.add(new QueryCondition(ConditionTypeEnum.EQUAL, "user_id", AppCache.getInstance().getUser().getUser_id()));
                uuRequest.setConditionList(conditionList);

                Llog.debug("getCameraList   请求设备列表, uuRequest:" + uuRequest.toString());

                // The request runs on the IO scheduler and its callbacks are delivered on the main
                // thread, so they may change views directly.
                UUService.getInstance().createService(IDeviceRestful.class)
                        .deviceRelationLoad(uuRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UUResponse<RowsObjBean<ViewDeviceJson>>>() {
                            @Override
                            public void onCompleted() {
                                Llog.debug("获取设备列表完成。");
                                onRefreshComplete();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Llog.debug("获取设备列表异常：" + e.toString());
                                onRefreshComplete();
                            }

                            @Override
                            public void onNext(UUResponse<RowsObjBean<ViewDeviceJson>> response) {
                                Llog.debug("getCameraList   获取设备列表返回     处理:" + response);
                                // Error code 0 is success. The whole response, not only its rows,
                                // is saved as JSON so loadLocalList can read it back the same way.
                                if (response.getErrorCode() == 0) {
                                    String localListStr = gson.toJson(response);
                                    SharedPrefUtil.saveCameraList(AppCache.getInstance().getUser().getUser_id(), localListStr);
                                    dealDeviceList(response.getObj());
                                } else {       // getCameraList  失败，显示错误码含义
                                    Llog.waring("getCameraList  失败， errorCode = " + response.getErrorCode() + " ; errorMessage: " + response.getErrorMsg());
                                    // A non-zero code goes to showMessage(int); code 10 there
                                    // starts the relogin flow.
                                    showMessage(response.getErrorCode());
                                }
                            }
                        });
            }
        }
    }

    /**
     * A null page shows the empty layout. Null rows leave the adapter unchanged but still update
     * the empty layout from the total: for example, total 0 shows it and total 3 hides it.
     */
    public void dealDeviceList(RowsObjBean<ViewDeviceJson> pageData) {
        if (pageData != null) {
            if (pageData.getRows() != null) {
                onReceiveDeviceList(pageData.getRows());
            }
            count = pageData.getTotal();
            noItemLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        } else {
            noItemLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the devices with CameraManager and refreshes the adapter. It then starts
     * distortion fetching in the background, updates P2P server addresses, and finally asks for
     * the path state, which may reconnect devices.
     */
    private void onReceiveDeviceList(List<ViewDeviceJson> deviceList) {
        CameraManager.addDeviceListThenCreateCameraItem(deviceList);
        devicesAdapter.updateDeviceList(deviceList);
        checkDistortionData(deviceList);
        Llog.info("getCameraList   获取的设备列表："+deviceList);
        CameraManager.updateP2PServerAddrIfNeed(deviceList);
        getP2PPathState();
    }
    /**
     * Starts as true and is overwritten by every successful path-state reply.
     */
    private boolean isCanPunch = true;
    /**
     * Failures of this request are ignored. A reply with an error code goes to showMessage(int),
     * and a successful one tells CameraManager whether punch-through is possible so it can
     * reconnect devices.
     */
    private void getP2PPathState() {
        UUService.getInstance().createService(IDeviceRestful.class)
                .getP2PPathState(new UURequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<P2PPathState>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UUResponse<P2PPathState> response) {
                        if (response.isSuccess()) {
                            P2PPathState p2PPathState = response.getObj();
                            isCanPunch = p2PPathState.isCanPunch();
                            Llog.info("网络能否穿透: " + isCanPunch);
                            CameraManager.reconnectDevicesIfNeed(isCanPunch);
                        } else {
                            showMessage(response.getErrorCode());
                        }
                    }
                });
    }

    /**处理畸变参数的获取和存储*/
    public void checkDistortionData(final List<ViewDeviceJson> deviceList) {      //获取畸变参数的
        Llog.info("处理畸变参数的获取和存储");
        // The thread only loops over the list. Each fisheye device starts its own request, which
        // getDistortionThenSave moves to the IO scheduler anyway.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Llog.info("参数处理线程");
                for (ViewDeviceJson viewDeviceJson : deviceList) {
                    Llog.info("循环处理每个设备的畸变参数");
                    // Devices that are not panoramic need no distortion parameters and are
                    // skipped.
                    if (!viewDeviceJson.isFishDevice()) {
                        Llog.info("不是全景设备");
                        continue;
                    }
                    Llog.info("是全景设备");
                    getDistortionThenSave(viewDeviceJson);
                }
            }
        }).start();
    }

    /**
     * One request per device, carrying the device bean as its object. Whatever DistortionBean the
     * reply holds is passed to DDbUtils.saveDistortion on the main thread, and errors are only
     * logged.
     */
    private void getDistortionThenSave(final ViewDeviceJson viewDeviceJson) {
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(viewDeviceJson);

        UUService.getInstance().createService(IDeviceRestful.class)
                .getFishArgument(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<DistortionBean>>() {
                    @Override
                    public void onCompleted() {
                        Llog.waring("***** retrofit 操作完成。");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.waring("***** retrofit 操作异常："+e.toString());
                    }

                    @Override
                    public void onNext(UUResponse<DistortionBean> response) {
                        Llog.waring("***** retrofit 返回："+response.toString());
                        DistortionBean distortionBean = response.getObj();
                        DDbUtils.saveDistortion(distortionBean);
                        Llog.waring("***** retrofit 解析畸变参数："+distortionBean);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with result 101 reloads the list from the server. Request 111 comes from the
        // login screen opened in showMessage, and its return finishes the host activity.
        if (requestCode == 100 && resultCode == 101) {
            getCameraList();
        }
        if (requestCode == 111) {
            getActivity().finish();
        }
    }

    private long tempTimeMills = 0;

    /**
     * Unsubscribes before the base teardown so NetworkMsg stops delivering messages to this
     * fragment.
     */
    @Override
    public void onDestroy() {
        unSubscribeP2PMsg();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Only the spinner is stopped; a request already in flight still completes and updates the
        // list.
        onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        Llog.waring("onResume");
        // Every resume asks the server again, including the first one after onCreateView filled
        // the list from the saved copy.
        getCameraList();
    }
}
