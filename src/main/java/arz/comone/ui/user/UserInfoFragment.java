/*
 * Builds the user tab: it shows the user's name, sign-in platform icon, chosen language and cached
 * camera count, and routes the tab's buttons to other screens. The view is inflated once and kept
 * in rootView; later onCreateView calls detach and return the same view. The header is filled once
 * from the cached customer, while onResume refreshes the language and device count on every return
 * to this tab. Logout goes through a confirm dialog, removes the push alias, finishes the host
 * activity and opens the login screen. The other lifecycle overrides only log at warning level.
 */
package arz.comone.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseFragment;
import arz.comone.beans.BeanCustomer;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UUResponse;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.user.contact.OpinionMainActivity;
import arz.comone.ui.user.setting.SettingActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.LocaleUtil;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls, so inflation and the name and platform header run only
     * once for each fragment instance; a change to the customer data after that shows only once a
     * new instance is created.
     */
    private View rootView = null;

    private CircleImageView userIconIV;
    private TextView nickNameTV;
    private TextView totalCountTV;
    private ImageView platformIconTV;
    private ImageView languageIconIV;
    private TextView languageNameTV;

    @Override
    public void initRes() {
        fragmentRes.setFragmentView(R.layout.main_tab_page_me_stuff);
        fragmentRes.setImage(R.drawable.main_container_item_tab_icon_me);
        fragmentRes.setTabName(R.string.main_container_tab_name_me);
        // Each id added here has a matching case in onClick; an id left out here never reaches
        // that switch.
        fragmentRes.getButtonIDList().add(R.id.user_set_btn);
        fragmentRes.getButtonIDList().add(R.id.user_about_btn);
        fragmentRes.getButtonIDList().add(R.id.user_opinion_btn);
        fragmentRes.getButtonIDList().add(R.id.user_logout_btn);
        fragmentRes.getButtonIDList().add(R.id.user_language_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Llog.waring("fragment onCreateView");
        // The first call inflates through the base class and binds the views. Later calls reuse
        // the cached view.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            userIconIV = (CircleImageView) rootView.findViewById(R.id.user_icon_head);
            nickNameTV = (TextView) rootView.findViewById(R.id.user_info_nick_name_text_view);
            totalCountTV = (TextView) rootView.findViewById(R.id.user_info_total_device_count_tv);
            platformIconTV = (ImageView) rootView.findViewById(R.id.user_info_platform_icon);
            languageIconIV = (ImageView) rootView.findViewById(R.id.user_language_icon_iv);
            languageNameTV = (TextView) rootView.findViewById(R.id.user_language_name_tv);
            // Any exception while reading the cached customer, such as a null customer, is caught
            // and logged, and the header views keep their layout defaults.
            try {
                BeanCustomer beanCustomer = AppCache.getInstance().getCustomer();
                String loginType = beanCustomer.getLogin_type();
                String platform = beanCustomer.getPlatform();
                Llog.info("获取用户信息 用于展示, beanCustomer ："+beanCustomer.toString());
                // The third-party branch runs only when the login type is "vstp" and the platform
                // is not "mail". Every other case, including a "vstp" login through mail, is shown
                // as a plain account with its user name.
                if ("vstp".equals(loginType) && !platform.equals("mail")) {
                    String nickNameCache = beanCustomer.getNickname();
                    nickNameTV.setText(nickNameCache);
                    Llog.info("loginType is 三方登录 : " + platform);
                    // The platform string is matched against the share library's platform NAME
                    // constants; a value matching none leaves the icon at its layout default while
                    // the nickname is still shown.
                    if (Wechat.NAME.equals(platform)) { //微信
                        platformIconTV.setImageDrawable(getResources().getDrawable(R.drawable.platform_icon_wechat_normal));
                    } else if (QQ.NAME.equals(platform)) {//QQ
                        platformIconTV.setImageDrawable(getResources().getDrawable(R.drawable.platform_icon_qq_normal));
                    } else if (SinaWeibo.NAME.equals(platform)) {//微博
                        platformIconTV.setImageDrawable(getResources().getDrawable(R.drawable.platform_icon_sina_weibo_normal));
                    } else if (Facebook.NAME.equals(platform)) {//Facebook
                        platformIconTV.setImageDrawable(getResources().getDrawable(R.drawable.platform_icon_facebook_normal));
                    } else if (Twitter.NAME.equals(platform)) {//推特
                        platformIconTV.setImageDrawable(getResources().getDrawable(R.drawable.platform_icon_twitter_normal));
                    }else if (Instagram.NAME.equals(platform)) {//Instagram
                        platformIconTV.setImageDrawable(getResources().getDrawable(R.drawable.login_platform_icon_instagram_normal));
                    }else if (GooglePlus.NAME.equals(platform)) {//Google+
                        platformIconTV.setImageDrawable(getResources().getDrawable(R.drawable.platform_icon_google_plus_normal));
                    }
                } else {
                    Llog.info("普通登陆");
                    // Plain logins show the app icon in place of a platform icon, and the user
                    // name in place of a nickname.
                    platformIconTV.setImageDrawable(getResources().getDrawable(R.mipmap.app_icon_uu_smarthome));
                    String userIdCache = beanCustomer.getUser_name();
                    nickNameTV.setText(userIdCache);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Llog.info("异常");
            }

        } else {
            // A view can have only one parent, so the cached view is removed from its old
            // container before it is returned for reattachment.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_about_btn:
                AboutActivity.Jump(getActivity());
                break;
            case R.id.user_language_btn:
                LanguageAty.jump(getActivity());
                break;
            case R.id.user_logout_btn:
                showExitDialog();
                break;
            case R.id.user_opinion_btn:
                OpinionMainActivity.jump(getActivity());
                break;
            case R.id.user_set_btn:
                SettingActivity.jump(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * logout runs only on confirm; cancel does nothing and leaves the user signed in.
     */
    private void showExitDialog() {
        new DialogUUCommon(getActivity()).showWarning(getString(R.string.user_about_logout_tip_msg), getString(R.string.user_about_logout_tip_confirm_logout), new DialogUUCommon.OnDialogPickListener() {
            @Override
            public void onConfirm(View view) {
                Llog.debug("确认退出");
                logout();
            }

            @Override
            public void onCancel(View view) {

            }
        });
    }

    /**
     * 注销并返回登录界面
     */
    private void logout() {
        // The push agent is taken from the application instance, not the activity, so it does not
        // depend on the activity that finishes below.
        PushAgent pushAgent = PushAgent.getInstance(AppComOne.getInstance());
        // Both callbacks are empty, so the outcome of this call is ignored.
        pushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {

            }
        });

        //解除别名
        String userNameCache = null;
        // With no cached user, the alias name stays null and is passed on as null.
        UserJson user = AppCache.getInstance().getUser();
        if (user != null) {
            userNameCache = user.getUser_name();
        }
        // The alias is removed by user name under the fixed type "UUSmartHome_Push". The callback
        // only logs the result, and logout goes on whatever that result is.
        pushAgent.deleteAlias(userNameCache,"UUSmartHome_Push", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Llog.debug("删除别名返回， boolean："+b+"; string:"+s);
            }
        });

        // The host activity is asked to finish, then the login screen is started from it with
        // Camera2Fragment.class and 1 as arguments.
        getActivity().finish();
        LoginAty.jump(getActivity(), Camera2Fragment.class, 1);
    }

    /**
     * This and the other lifecycle overrides below only call super and log at warning level, which
     * leaves a trace of the callback order.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Llog.waring("fragment onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Llog.waring("fragment onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Llog.waring("fragment onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Llog.waring("fragment onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Llog.waring("fragment onResume");
        // Read on every resume so that, on return from the language picker opened by onClick, the
        // flag and name show the new choice; onResume comes after onCreateView, so both views are
        // bound by then.
        LanguageBean languageBean = LocaleUtil.getUserSetLocale();
        languageIconIV.setImageResource(languageBean.getFlagID());
        languageNameTV.setText(languageBean.getName());
        //当前摄像机列表
        UserJson userJson = AppCache.getInstance().getUser();
        if (userJson != null) {
            // The count comes from the camera list JSON cached in shared preferences under the
            // user id, not from the network; with no user or no cached string, the count view is
            // left as it is.
            String gsonStr = SharedPrefUtil.getCameraList(userJson.getUser_id());
            if (!TextUtils.isEmpty(gsonStr)) {
                Gson gson = new Gson();
                // The TypeToken keeps the nested generic types, so Gson builds RowsObjBean with
                // ViewDeviceJson rows and not plain maps.
                UUResponse<RowsObjBean<ViewDeviceJson>> checkVersionResponse = gson.fromJson(gsonStr, new TypeToken<UUResponse<RowsObjBean<ViewDeviceJson>>>() {
                }.getType());
                if (checkVersionResponse != null && checkVersionResponse.getObj() != null) {
                    // The count is the list's total field, not the number of rows parsed; a total
                    // of 3 is formatted into the resource string and the view is made visible.
                    int count = checkVersionResponse.getObj().getTotal();//摄像机总数
                    totalCountTV.setVisibility(View.VISIBLE);
                    totalCountTV.setText(String.format(getString(R.string.main_page_user_frag_total_device_count), count));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Llog.waring("fragment onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Llog.waring("fragment onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Llog.waring("fragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Llog.waring("fragment onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Llog.waring("fragment onDetach");
    }

}
