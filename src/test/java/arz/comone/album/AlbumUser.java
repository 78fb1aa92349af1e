package arz.comone.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import arz.comone.TestServer;
import arz.comone.TestWait;
import arz.comone.beans.BeanCustomer;
import arz.comone.beans.ConditionTypeEnum;
import arz.comone.beans.QueryCondition;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.MemoryCache;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.MainContainerAty;
import arz.comone.utils.FileUtil;
import arz.comone.utils.StrUtil;
import arz.comone.utils.cache.AppCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A fresh account, logged in as the login screen leaves it, with its devices bound and cached. */
final class AlbumUser {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    private AlbumUser() {
    }

    static UserJson logIn(String... deviceIds) {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IDeviceRestful rest = UUService.getInstance().createService(IDeviceRestful.class);
        UserJson user = new UserJson();
        user.setUser_name(String.format("137%08d", SEQ.incrementAndGet()));
        user.setPassword(StrUtil.md5L32("album123"));
        user.setLogin_type("vsnm");
        user.setCountry_code("86");
        user.setVerify_code("1234");
        assertEquals(0, rest.register(request(user)).toBlocking().first().getErrorCode());

        UUResponse<UserJson> login = rest.login(request(user)).toBlocking().first();
        assertEquals(0, login.getErrorCode());
        MemoryCache.setToken(login.getToken());
        UserJson logged = login.getObj();
        BeanCustomer customer = rest.getCustomerInfo(request(logged.getUser_id())).toBlocking().first().getObj();
        AppCache.getInstance().update(login.getToken(), logged, customer);

        for (String id : deviceIds) {
            ViewDeviceJson device = new ViewDeviceJson();
            device.setDevice_id(id);
            assertEquals("bind " + id, 0, rest.bindNewDeviceViaID(request(device)).toBlocking().first().getErrorCode());
        }
        UURequest load = new UURequest();
        List<QueryCondition> conditions = new ArrayList<>();
        conditions.add(new QueryCondition(ConditionTypeEnum.EQUAL, "user_id", logged.getUser_id()));
        load.setConditionList(conditions);
        UUResponse<RowsObjBean<ViewDeviceJson>> devices = rest.deviceRelationLoad(load).toBlocking().first();
        SharedPrefUtil.saveCameraList(logged.getUser_id(), new Gson().toJson(devices));
        return logged;
    }

    private static UURequest request(Object obj) {
        UURequest request = new UURequest();
        request.setObj(obj);
        return request;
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
    static void startDownloadService() {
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
    static void until(java.util.function.BooleanSupplier condition) {
        TestWait.until(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, 10000);
    }

    /** The views of that id in the laid out screen. */
    static List<android.view.View> items(Activity aty, int id) {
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

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
