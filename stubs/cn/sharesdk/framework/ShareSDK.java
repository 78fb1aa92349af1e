/*
 * Stand-in for the ShareSDK social sign-in and share service (not served by any registry, and a
 * sign-in service is not rebuilt). It hands out one Platform per name; the platforms answer every
 * sign-in and share with an error, because no such service can be reached from here.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static Context context;

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    static boolean isInited() {
        return context != null;
    }
}
