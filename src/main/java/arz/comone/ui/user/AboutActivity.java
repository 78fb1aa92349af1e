/*
 * Shows the app version and opens a localized HTML document from the app assets in the web view
 * screen for the document button the user taps. onCreate fills the version text and sets the
 * shared display title; initRes registers the button ids that onClick handles; onClick builds an
 * asset URL from the current language and hands the shared display info to WebViewActivity.
 */
package arz.comone.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.ImageDisplayInfo;
import arz.comone.dao.MemoryCache;
import arz.comone.ui.WebViewActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.SysUtil;
import arz.comone.utils.ValidatorUtil;

import cn.fuego.uush.R;

/**
 * @details 关于界面
 */

public class AboutActivity extends BaseActivtiy {
    /**
     * One instance is reused for every click: the title is set once in onCreate, and the URL is
     * overwritten before each jump.
     */
    private ImageDisplayInfo displayInfo = new ImageDisplayInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three documents open under this same title string.
        displayInfo.setTilteName(getString(R.string.agreement_aty_title_user_protocol));
        String versionNameCache = MemoryCache.getVersionName();
        // The cached version name is inserted into the format resource, so the placeholder in that
        // string must accept a String.
        versionNameCache = String.format(getString(R.string.user_setting_about_app_version), versionNameCache);
        TextView versionName = (TextView) findViewById(R.id.user_update_version);
        versionName.setText(versionNameCache);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.me_about_comone_app);
        activityRes.setName(getString(R.string.user_about_aty_title));
        // These four ids are exactly the ones onClick checks; a new button needs an id here and a
        // branch there.
        activityRes.getButtonIDList().add(R.id.user_update_duty_txt);
        activityRes.getButtonIDList().add(R.id.user_update_permit_txt);
        activityRes.getButtonIDList().add(R.id.user_update_privacy_txt);
        activityRes.getButtonIDList().add(R.id.shark_info_tv);
    }

    public static void Jump(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        String url = null;
        // This button only writes a debug log and opens nothing.
        if (v.getId() == R.id.shark_info_tv) {
            //全景库版本信息
            Llog.debug("全景库版本信息 测试按钮");
        } else {
            switch (v.getId()) {
                case R.id.user_update_duty_txt://责任条款
                    url = "file:///android_asset/doc/duty_agreement_" + SysUtil.getLang(this).getStrValue() + ".html";
                    break;
                case R.id.user_update_permit_txt://许可协议
                    url = "file:///android_asset/doc/license_agreement_" + SysUtil.getLang(this).getStrValue() + ".html";
                    break;
                case R.id.user_update_privacy_txt://隐私声明
                    url = "file:///android_asset/doc/privacy_statement_" + SysUtil.getLang(this).getStrValue() + ".html";
                    break;
                default:
                    break;
            }
            // For ids matching no case, url stays null, so nothing is opened.
            if (!ValidatorUtil.isEmpty(url)) {
                displayInfo.setUrl(url);
                WebViewActivity.jump(this, displayInfo);
            }
        }
    }
}
