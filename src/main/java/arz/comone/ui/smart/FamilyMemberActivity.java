/*
 * Lists the current user's face-recognition members in a grid and lets the user add, rename and
 * delete them. initAndCheckFaceGroup fetches the user's group on every resume and pull-to-refresh,
 * appends an add tile and hands the list to FaceGridAdapter. When the server returns no group, it
 * sends a request to create one keyed by the user id. The adapter calls onAddFaceClick,
 * onFaceEditClick or onFaceDeleteClick, which open a camera-tips popup, a rename popup or a delete
 * confirmation. Rename and delete each send one request and reload the group once a success dialog
 * is confirmed.
 */
package arz.comone.ui.smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.FaceAddFaceDetectBean;
import arz.comone.beans.FaceAddPersonBean;
import arz.comone.beans.FaceDetectGroupBean;
import arz.comone.beans.FaceGroupBean;
import arz.comone.beans.FacePersonBean;
import arz.comone.beans.FacePersonSetBean;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.Llog;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 管理成员列表
 */
public class FamilyMemberActivity extends BaseActivtiy implements SwipeRefreshLayout.OnRefreshListener, FaceGridAdapter.OnFaceItemClickListener {

    private SwipeRefreshLayout memberRefreshLayout;
    private TextView memberCountTV;
    private GridView memberGridView;
    private FaceGridAdapter faceGridAdapter;
    /**
     * The group from the last fetch, passed to SmartCameraActivity when adding a face. It is null
     * until a fetch has run, and null again when the server reports no group.
     */
    private FaceGroupBean faceGroupBean;
    /**
     * The entries built by the last fetch, ending with the add tile. They are written on the io
     * thread inside flatMap and read on the main thread in onCompleted.
     */
    private List<FacePersonSetBean> personData;
    /**
     * The number of real people in the last fetched group, counted before the add tile is
     * appended.
     */
    private int familyMemberCount = 0;
    /**
     * Holds whichever popup was shown last; dissmisPopupWindow closes only that one.
     */
    private PopupWindow popupWindow;
    /** Both popups put the window alpha back when they close, the back key included. */
    private final PopupWindow.OnDismissListener restoreAlphaOnDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            backgroundAlpha(FamilyMemberActivity.this, 1f);
        }
    };
    /**
     * Set by onFaceEditClick before the rename popup opens, and read when that popup's complete
     * button is pressed.
     */
    private FacePersonBean waitToModify;//需要修改的人
    /**
     * Replaced each time the rename popup is built; onClick reads its trimmed text.
     */
    private EditText faceNewNameET;//新名字输入框


    public static void jump(Context context) {
        Intent intent = new Intent(context, FamilyMemberActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.smart_face_members_aty);
        activityRes.setName(getString(R.string.smart_face_members_aty_title));
    }


    /*
     * 加载View
     * */
    private void initViews() {
        memberRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.smart_family_member_swipe_refresh);
        memberRefreshLayout.setOnRefreshListener(this);
        // Clicks on the refresh layout go to onClick, whose switch only acts on the two popup
        // buttons.
        memberRefreshLayout.setOnClickListener(this);
        memberCountTV = (TextView) findViewById(R.id.smart_tip_text_view);
        memberGridView = (GridView) findViewById(R.id.smart_family_member_grid_view);
        faceGridAdapter = new FaceGridAdapter(FamilyMemberActivity.this, this);
        memberGridView.setAdapter(faceGridAdapter);
    }


    @Override
    public void onRefresh() {
        Llog.debug("下拉刷新");
        initAndCheckFaceGroup();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the grid after returning from
        // SmartCameraActivity.
        initAndCheckFaceGroup();
    }

    /**
     * 请求服务器，查询组的详情,组不存在会自动创建
     */
    private void initAndCheckFaceGroup() {
        final IDeviceRestful iDeviceRestful = UUService.getInstance().createService(IDeviceRestful.class);
        final String userID = AppCache.getInstance().getUser().getUser_id();
        // The group is looked up by the cached user's id.
        FaceDetectGroupBean faceDetectGroupBean = new FaceDetectGroupBean();
        faceDetectGroupBean.setUser_id(userID);
        UURequest checkGroupInfoReq = new UURequest();
        checkGroupInfoReq.setObj(faceDetectGroupBean);

        // The whole chain is subscribed on the io scheduler, so the lookup and the flatMap body
        // run off the main thread; only the Subscriber callbacks run on it.
        iDeviceRestful.getFaceGroup(checkGroupInfoReq).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                Llog.debug("1-1  准备开始查询人脸组信息 on comone");
            }
        }).flatMap(new Func1<UUResponse<FaceGroupBean>, Observable<UUResponse<FaceAddPersonBean>>>() {
            @Override
            public Observable<UUResponse<FaceAddPersonBean>> call(UUResponse<FaceGroupBean> faceGroupBeanUUResponse) {
                Observable<UUResponse<FaceAddPersonBean>> uuResponseObservable = null;
                faceGroupBean = faceGroupBeanUUResponse.getObj();
                // A missing group and a null person_set both yield an empty list, so the grid
                // still shows the add tile.
                if (faceGroupBean != null && faceGroupBean.getPerson_set() != null) {
                    //FaceGroupBean.getPerson_set() 返回结果本身就是个 list
                    personData = faceGroupBean.getPerson_set();
                    familyMemberCount = personData.size();
                } else {
                    personData = new ArrayList<FacePersonSetBean>();
                    familyMemberCount = 0;
                }
                //列表后面显示个添加的按钮
                FacePersonSetBean lastEnd = new FacePersonSetBean();
                // The add tile is appended after counting. For example, a group with 3 people
                // gives familyMemberCount 3 and a 4-entry list whose last entry has isLastOne
                // true. Its placeholder nickname never appears, because the adapter blanks the
                // name for that entry.
                lastEnd.setLastOne(true);
                FacePersonBean facePersonBean = new FacePersonBean();
                facePersonBean.setPerson_nick_name("last one");
                lastEnd.setPerson(facePersonBean);
                personData.add(lastEnd);


                if (faceGroupBean != null) {
                    Llog.debug("1-2  查询组信息完成，存在组信息，返回组信息：" + faceGroupBean.toString());
                } else {
                    Llog.debug("1-3  查询组信息完成，结果为 null, 需要创建组");
                    // The new group reuses the user id as its group id and the user name as its
                    // group name.
                    FaceDetectGroupBean groupParam = new FaceDetectGroupBean();
                    groupParam.setGroup_id(userID);
                    groupParam.setUser_id(userID);
                    groupParam.setGroup_name(AppCache.getInstance().getUser().getUser_name());
                    UURequest createGroup = new UURequest();
                    createGroup.setObj(groupParam);
                    Llog.debug("1-4  准备在管理服务器上创建组，上传face相关的信息," + createGroup.toString());
                    uuResponseObservable = iDeviceRestful.createFaceDetectGroup(createGroup);
                }
                return uuResponseObservable;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UUResponse<FaceAddPersonBean>>() {
            @Override
            public void onCompleted() {
                // The list and count are applied only on completion; the refresh spinner is turned
                // off in both the completion and error callbacks.
                faceGridAdapter.setDataSource(personData);
                memberRefreshLayout.setRefreshing(false);
                // The count fills the format string's placeholder and includes people only, not
                // the add tile.
                String countTaget = String.format(getString(R.string.smart_face_members_already_marked), familyMemberCount);
                memberCountTV.setText(countTaget);
                Llog.debug("完成");
            }

            @Override
            public void onError(Throwable e) {
                Llog.debug("失败：" + e.toString());
                memberRefreshLayout.setRefreshing(false);
                new DialogUUCommon(FamilyMemberActivity.this).showFailConfirm(getString(R.string.smart_face_tip_load_members_list_failed));
            }

            @Override
            public void onNext(UUResponse<FaceAddPersonBean> faceAddPersonBeanUUResponse) {
                Llog.debug("3-b  在管理服务器上创建组，上传face++相关的信息完成，" + faceAddPersonBeanUUResponse.toString());

            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face_dialog_close:
                dissmisPopupWindow();
                break;
            // The popup is closed first, then the trimmed text is sent as the new nickname of the
            // person chosen in onFaceEditClick.
            case R.id.btn_face_complete:
                //修改个人的昵称
                dissmisPopupWindow();
                String newName = faceNewNameET.getText().toString().trim();
                modifyFacePersonNickName(waitToModify, newName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFaceEditClick(FacePersonSetBean personSetBean) {
        Llog.debug("编辑人回调：" + personSetBean.toString());
        //弹出窗口,可以修改人的昵称
        waitToModify = personSetBean.getPerson();
        showModifyPopupWindow(getTitleView());
    }

    @Override
    public void onAddFaceClick() {
        showAddFacePopupWindow(getTitleView());
    }

    @Override
    public void onFaceDeleteClick(final FacePersonSetBean personSetBean) {
        Llog.debug("删除人回调：" + personSetBean.toString());
        // Deletion waits for the user to confirm; cancelling does nothing.
        new DialogUUCommon(this).showWarning(getString(R.string.smart_face_tip_confirm_delete_member), getString(R.string.smart_face_tip_delete_confirm_btn_txt), new DialogUUCommon.OnDialogPickListener() {
            @Override
            public void onConfirm(View view) {
                deleteFacePerson(personSetBean.getPerson());
            }

            @Override
            public void onCancel(View view) {
            }
        });


    }

    /**
     * 显示弹窗(拍照对准人窗口)
     *
     * @param view
     */
    public void showAddFacePopupWindow(View view) {
        // 设置布局文件
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.smart_face_tip_how_take_photo_pop_window, null);
        
        // The acknowledge button closes the tips and opens SmartCameraActivity with the current
        // group.
        popupWindowView.findViewById(R.id.pop_win_btn_camera_i_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisPopupWindow();
                SmartCameraActivity.jump(FamilyMemberActivity.this, faceGroupBean);

            }
        });

        // The popup fills the screen and is focusable, so it takes key input while it is shown.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(restoreAlphaOnDismiss);

        // 相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移量
        popupWindow.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
        // Dims the activity window to 0.2 alpha behind the popup until the popup is dismissed.
        backgroundAlpha(this, 0.2f);
    }

    /**
     * 修改名字
     *
     * @param view
     */
    public void showModifyPopupWindow(View view) {
        // 设置布局文件
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.smart_face_edit_member_name_pop_window, null);
        faceNewNameET = (EditText) popupWindowView.findViewById(R.id.et_face_input_name);

        // Both buttons route to the activity's onClick, which tells them apart by id.
        popupWindowView.findViewById(R.id.btn_face_complete).setOnClickListener(this);
        popupWindowView.findViewById(R.id.btn_face_dialog_close).setOnClickListener(this);

        // Full width but only as tall as its content, shown centered, with the activity dimmed to
        // 0.3.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(restoreAlphaOnDismiss);

        // 设置pop可点击，为false点击事件无效，默认为true
        popupWindow.setTouchable(true);
        // 相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移量
        popupWindow.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);

        backgroundAlpha(this, 0.3f);
    }


    // 关闭弹窗
    private void dissmisPopupWindow() {
        // Does nothing before any popup has been shown.
        if (popupWindow != null) {
            popupWindow.dismiss();
            backgroundAlpha(this, 1f);
        }
    }

    /**
     * 添加黑色半透明背景
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole activity window, not just a backdrop, and 1f undoes the
        // dimming. FLAG_DIM_BEHIND is added on every call, including the one that restores full
        // opacity.
        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }


    /**
     * @param facePersonBean 删除一个人
     */
    private void deleteFacePerson(final FacePersonBean facePersonBean) {
        // Shows a busy indicator the user cannot back out of; every completion and error path
        // below calls busyFinish.
        busyingNoBack(getString(R.string.smart_face_tip_deleting_member));
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(facePersonBean);
        UUService.getInstance().createService(IDeviceRestful.class).deleteDetectPerson(uuRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UUResponse<FaceAddFaceDetectBean>>() {
            // Set in onNext when the server reports a nonzero error code. Such replies still
            // complete normally, so onCompleted uses this flag to choose between the failure and
            // success dialogs.
            private boolean failed;

            @Override
            public void onCompleted() {
                //请求服务器，查询组的详情
                Llog.debug("删除face人信息完成，刷新列表");
                if (failed) {
                    busyFinish();
                    new DialogUUCommon(FamilyMemberActivity.this).showFailConfirm(getString(R.string.smart_face_tip_delete_member_failed));
                    return;
                }
                // The grid reloads only when the success dialog is confirmed; cancelling it leaves
                // the old list showing.
                new DialogUUCommon(FamilyMemberActivity.this).showSuccessConfirm(getString(R.string.smart_face_tip_delete_member_success), new DialogUUCommon.OnDialogPickListener() {
                    @Override
                    public void onConfirm(View view) {
                        initAndCheckFaceGroup();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                });
                busyFinish();
            }

            @Override
            public void onError(Throwable e) {
                Llog.waring("删除face人信息异常：" + e.toString());
                busyFinish();
                new DialogUUCommon(FamilyMemberActivity.this).showFailConfirm(getString(R.string.smart_face_tip_delete_member_failed));
            }

            @Override
            public void onNext(UUResponse<FaceAddFaceDetectBean> faceAddFaceDetectBeanUUResponse) {
                Llog.debug("删除face人信息返回：" + faceAddFaceDetectBeanUUResponse.toString());
                // An error code of 0 means success and shows an immediate message before
                // completion.
                if (faceAddFaceDetectBeanUUResponse.getErrorCode() == 0) {
                    showMessage(getString(R.string.smart_face_members_tip_delete_success));
                } else {
                    failed = true;
                }
            }
        });
    }

    /**
     * 修改成员名称
     *
     * @param facePersonBean
     * @param newNickName
     */
    private void modifyFacePersonNickName(FacePersonBean facePersonBean, String newNickName) {
        busyingNoBack("请稍候...");
        UURequest uuRequest = new UURequest();
        // The new nickname is written into the given bean, which then becomes the request body.
        facePersonBean.setPerson_nick_name(newNickName);
        uuRequest.setObj(facePersonBean);
        UUService.getInstance().createService(IDeviceRestful.class).modifyDetectPerson(uuRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UUResponse>() {
            // Same pattern as deletion: onNext flags a nonzero error code so that onCompleted
            // shows the failure dialog instead of the success one.
            private boolean failed;

            @Override
            public void onCompleted() {
                //请求服务器，查询组的详情
                Llog.debug("修改face人信息完成，刷新列表");
                // Here busyFinish runs before either dialog, unlike the deletion success path.
                busyFinish();
                if (failed) {
                    new DialogUUCommon(FamilyMemberActivity.this).showFailConfirm(getString(R.string.smart_face_tip_modify_name_failed));
                    return;
                }

                new DialogUUCommon(FamilyMemberActivity.this).showSuccessConfirm(getString(R.string.smart_face_tip_modify_name_success), new DialogUUCommon.OnDialogPickListener() {
                    @Override
                    public void onConfirm(View view) {
                        // Confirming the success dialog reloads the group so the grid shows the
                        // name the server stored.
                        initAndCheckFaceGroup();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                });

            }

            @Override
            public void onError(Throwable e) {
                Llog.waring("修改face人信息异常：" + e.toString());
                busyFinish();
                new DialogUUCommon(FamilyMemberActivity.this).showFailConfirm(getString(R.string.smart_face_tip_modify_name_failed));
            }

            @Override
            public void onNext(UUResponse uuResponse) {
                Llog.debug("修改face人信息返回：" + uuResponse.toString());
                // Only nonzero codes matter; a zero code leaves failed false.
                if (uuResponse.getErrorCode() == 0) {
                } else {
                    failed = true;
                }
            }
        });
    }


}
