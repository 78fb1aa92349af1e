package arz.comone;

import android.app.Application;

import arz.comone.dao.MemoryCache;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.p2pcry.CameraManager;
import arz.comone.utils.Llog;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The application: sets up, once per process, what the screens and utilities expect to find
 * (preferences, storage folders, the cached login, the server address, the download and database
 * libraries, the share and SMS services and the camera P2P layer).
 */
public class AppComOne extends Application {

    /** File name of the local database (devices, albums, distortion data, live status). */
    private static final String DB_NAME = "comone.db";
    private static final int DB_VERSION = 1;

    private static AppComOne instance;

    private DbManager dbManager;

    public static AppComOne getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SharedPrefUtil.initSharedPreference(this);
        // The server address comes from resources, so a build can point the app elsewhere without
        // code changes. It is set before AppCache loads, whose pay-notify URL is built from it.
        MemoryCache.setWebContextUrl(getString(R.string.web_context_url));
        initStorageFolders();
        AppCache.getInstance().load();

        FileDownloader.setup(this);
        x.Ext.init(this);
        ShareSDK.initSDK(this);
        SMSSDK.initSDK(this);
        CameraManager.Init();
        Llog.info("应用启动, 服务器:" + MemoryCache.getWebContextUrl());
    }

    @Override
    public void onTerminate() {
        CameraManager.DeInit();
        super.onTerminate();
    }

    /**
     * 本地数据库（xUtils），首次调用时打开；表在第一次存取其类型时建立
     */
    public synchronized DbManager getDbManager() {
        if (dbManager == null) {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName(DB_NAME)
                    .setDbVersion(DB_VERSION)
                    .setAllowTransaction(true);
            dbManager = x.getDb(daoConfig);
        }
        return dbManager;
    }

    /**
     * Recordings, screenshots, GIFs, alarm pictures and the cloud-replay cache live in the app's
     * own folder on external storage (no storage permission needed), or in internal storage when
     * there is none.
     */
    private void initStorageFolders() {
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        File cacheBase = getExternalCacheDir();
        if (cacheBase == null) {
            cacheBase = getCacheDir();
        }
        AppCache cache = AppCache.getInstance();
        cache.setVideoPath(makeFolder(new File(base, "Video")));
        cache.setScreenPath(makeFolder(new File(base, "Screen")));
        cache.setGifPicPath(makeFolder(new File(base, "GifPic")));
        cache.setAlarmPath(makeFolder(new File(base, "Alarm")));
        cache.setCachePath(makeFolder(new File(cacheBase, "Cache")));
    }

    private static String makeFolder(File folder) {
        if (!folder.exists() && !folder.mkdirs()) {
            Llog.error("创建文件夹失败:" + folder.getAbsolutePath());
        }
        return folder.getAbsolutePath();
    }
}
