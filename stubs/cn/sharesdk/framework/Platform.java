/*
 * Stand-in for a ShareSDK platform (WeChat, QQ, ...): sign-in and sharing are outside services that
 * are not rebuilt, so authorize() and share() report onError to the listener.
 */
package cn.sharesdk.framework;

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

    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        fail(ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    private void fail(int action) {
        if (listener != null) {
            listener.onError(this, action, new IllegalStateException(
                    name + (ShareSDK.isInited() ? ": service not available" : ": ShareSDK not initialised")));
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
