/* Stand-in for ShareSDK's Facebook platform (see cn/sharesdk/framework/ShareSDK.java): its name only. */
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
