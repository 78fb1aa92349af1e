/*
 * Shares one local picture to a social platform the user picks. mobSharePic checks the file and
 * shows a list dialog of PLATFORMS. The chosen row calls sharePic, which hands the image path to
 * ShareSDK and reports the result through TipToast. Nothing is shared until the user taps a row.
 */
package arz.comone.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.fuego.uush.R;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 分享图片到社交平台（ShareSDK）：弹出平台列表，分享用户选中的那个
 */
public class MobShare {

    /** The platforms offered, in list order; their names are shown as they are. */
    private static final String[] PLATFORMS = {
            Wechat.NAME, QQ.NAME, SinaWeibo.NAME, Facebook.NAME, Twitter.NAME, Instagram.NAME};

    /**
     * @param activity 弹出平台列表的界面
     * @param picPath  本地图片路径
     */
    public static void mobSharePic(final Activity activity, final String picPath) {
        // Checked before any dialog appears, so a missing picture ends with the failure toast and
        // the user is never offered platforms for a file that is not there.
        if (!FileHelper.isExist(picPath)) {
            Llog.error("分享图片不存在:" + picPath);
            TipToast.show(activity, activity.getString(R.string.mob_share_tip_failed));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mob_share_dialog_title)
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in the same PLATFORMS array given to setItems, so
                        // the array order is also the mapping from row to platform: row 2 picks
                        // SinaWeibo.NAME.
                        sharePic(activity, PLATFORMS[which], picPath);
                    }
                })
                .show();
    }

    private static void sharePic(final Activity activity, String platformName, String picPath) {
        Llog.info("分享图片到:" + platformName + ", 路径:" + picPath);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setImagePath(picPath);
        // The listener is set before share is called, so it is in place when the platform reports
        // back.
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // TipToast posts to the main thread when needed, so these toasts work whatever
                // thread the callback runs on.
                TipToast.show(activity, activity.getString(R.string.mob_share_tip_success));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Llog.error("分享失败:" + platform + ", " + throwable);
                TipToast.show(activity, activity.getString(R.string.mob_share_tip_failed));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancel is only logged; the user sees no toast.
                Llog.info("取消分享:" + platform);
            }
        });
        platform.share(shareParams);
    }
}
