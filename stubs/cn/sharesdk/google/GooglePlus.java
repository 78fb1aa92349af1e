/* Stand-in for ShareSDK's GooglePlus platform (see cn/sharesdk/framework/ShareSDK.java): its name only. */
package cn.sharesdk.google;

public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
