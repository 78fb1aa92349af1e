/* Stand-in for ShareSDK's store of a signed-in platform account (see ShareSDK.java): empty until a sign-in fills it with the stand-in account. */
package cn.sharesdk.framework;

import java.util.UUID;

public class PlatformDb {
    private final String platformName;
    private String userId;
    private String userName;
    private String userIcon;
    private String token;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /** The stand-in account of the user with this id: a nickname and head-image URL made from it, a new token. */
    void signIn(String id) {
        userId = id;
        userName = platformName + " " + id.substring(0, 6);
        userIcon = "https://" + platformName.toLowerCase() + ".invalid/avatar/" + id + ".png";
        token = UUID.randomUUID().toString();
    }

    void clear() {
        userId = userName = userIcon = token = null;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getUserIcon() { return userIcon; }
    public String getPlatformNname() { return platformName; }
    public String getUserGender() { return null; }
    public String getToken() { return token; }
    public String getTokenSecret() { return null; }
    public long getExpiresIn() { return 0; }
    public long getExpiresTime() { return 0; }
    public int getPlatformVersion() { return 0; }
}
