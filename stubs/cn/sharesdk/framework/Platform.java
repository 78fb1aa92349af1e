/*
 * Stand-in for a ShareSDK platform (WeChat, QQ, ...): sign-in and sharing are outside services that
 * are not rebuilt. authorize() signs in this phone's stand-in account of the platform (see ShareSDK)
 * and answers onComplete; share() answers onComplete, or onError when the picture to share is missing.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.util.HashMap;

/**
 * Unlike ShareSDK, which opens the platform's own sign-in and sends shares to the platform,
 * authorize and share here reach no service and only report to the listener.
 */
public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, whereas ShareSDK uses this to choose between the platform's client and web
     * sign-in.
     */
    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        if (!ShareSDK.isInited()) {
            fail(ACTION_AUTHORIZING, "ShareSDK not initialised");
            return;
        }
        db.signIn(ShareSDK.phoneUserId(name));
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    public void share(ShareParams params) {
        if (params.imagePath != null && !new File(params.imagePath).isFile()) {
            fail(ACTION_SHARE, "no picture at " + params.imagePath);
        } else if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void fail(int action, String why) {
        if (listener != null) {
            listener.onError(this, action, new IllegalStateException(name + ": " + why));
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShareParams {
        private String text;
        private String imagePath;
        private String filePath;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
