/* Stand-in for ShareSDK's Instagram platform (see cn/sharesdk/framework/ShareSDK.java): its name only. */
package cn.sharesdk.instagram;

public class Instagram {
    public static final String NAME = "Instagram";
}
