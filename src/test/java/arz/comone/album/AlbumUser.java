package arz.comone.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.UserJson;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.ui.MainContainerAty;
import arz.comone.utils.FileUtil;
import arz.comone.utils.cache.AppCache;

import static org.robolectric.Shadows.shadowOf;

/** Album steps: a signed-in user (TestUser) with its devices cached, the tabs, pictures and waits. */
public final class AlbumUser {
    private AlbumUser() {
    }

    /** TestUser.signIn with the devices, whose list is then cached as the device list stores it. */
    static UserJson logIn(String... deviceIds) {
        TestUser.signIn(deviceIds);
        UserJson logged = AppCache.getInstance().getUser();
        SharedPrefUtil.saveCameraList(logged.getUser_id(), new Gson().toJson(TestUser.loadDevices()));
        return logged;
    }

    /** The main screen, switched to the tab at index. */
    static MainContainerAty mainTab(int index) {
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class, new Intent()).setup().get();
        MainContainerAty.fragmentTabHost.setCurrentTab(index);
        TestWait.until(() -> MainContainerAty.fragmentTabHost.getCurrentTab() == index, 10000);
        return main;
    }

    /**
     * FileDownloader's service, which Android would start in its own process, started here and
     * handed to the app's bindService.
     */
    public static void startDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.os.IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                .create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    /** A small coloured JPEG at path, as a snapshot leaves it. */
    static String picture(String path, int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileUtil.savePicture(bitmap, path);
        return path;
    }

    /**
     * Polls like TestWait, but lets the main looper's clock run along with real time, for the
     * posts the app and its libraries delay (FileDownloader's callbacks, timers).
     */
    public static void until(java.util.function.BooleanSupplier condition) {
        TestWait.until(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, 10000);
    }

    /** The views of that id in the laid out screen. */
    public static List<android.view.View> items(Activity aty, int id) {
        android.view.View root = aty.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return findAll(root, id, new ArrayList<android.view.View>());
    }

    private static List<android.view.View> findAll(android.view.View root, int id, List<android.view.View> out) {
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                findAll(((android.view.ViewGroup) root).getChildAt(i), id, out);
            }
        }
        return out;
    }
}
