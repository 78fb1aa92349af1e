/*
 * Stand-in for the ShareSDK social sign-in and share service (not served by any registry, and a
 * sign-in service is not rebuilt). It hands out one Platform per name; as no such service can be
 * reached from here, each platform has one stand-in user on this phone, whose id is made at the
 * first sign-in and kept in the app's preferences, and sign-in and share answer onComplete.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

    /** The id of the platform's stand-in user on this phone. */
    static synchronized String phoneUserId(String platformName) {
        SharedPreferences prefs = context.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
        String id = prefs.getString(platformName, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platformName, id).apply();
        }
        return id;
    }

    static boolean isInited() {
        return context != null;
    }
}
