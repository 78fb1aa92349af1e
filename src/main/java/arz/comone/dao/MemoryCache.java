/*
 * Keeps process-wide values in static fields. The token decides whether the user counts as logged
 * in. The server root is normalized on every set, so callers can append paths to it. The version
 * name is read once from the package manager and then cached.
 */
package arz.comone.dao;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import arz.comone.AppComOne;
import arz.comone.utils.Llog;

/**
 * 进程内的全局数据：登录令牌、服务器地址、版本名
 */
public class MemoryCache {

    /** 登录令牌，登录成功后由服务器下发 */
    private static volatile String token;

    /**
     * 服务器根地址，不带结尾的 "/"，例如 "http://host:8080"。Callers append "/" and a path to it.
     */
    private static volatile String webContextUrl = "";

    /**
     * Null means not read yet; only the synchronized getVersionName reads or writes it.
     */
    private static String versionName;

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        MemoryCache.token = token;
    }

    /**
     * 是否已登录：持有非空令牌
     */
    public static boolean isLogined() {
        return !TextUtils.isEmpty(token);
    }

    public static String getWebContextUrl() {
        return webContextUrl;
    }

    /**
     * 设置服务器根地址；结尾的 "/" 会去掉，null 记为空串
     */
    public static void setWebContextUrl(String url) {
        String value = url == null ? "" : url.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        webContextUrl = value;
    }

    /**
     * 应用版本名（清单中的 versionName），首次读取后缓存；读不到时为空串
     */
    public static synchronized String getVersionName() {
        if (versionName == null) {
            try {
                AppComOne app = AppComOne.getInstance();
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                versionName = info.versionName == null ? "" : info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Llog.error("读取版本名失败:" + e);
                // Nothing is cached on failure, so the next call asks the package manager again.
                return "";
            }
        }
        return versionName;
    }
}
