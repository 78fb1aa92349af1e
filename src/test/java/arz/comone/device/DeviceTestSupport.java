package arz.comone.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import arz.comone.beans.BeanCustomer;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.MemoryCache;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.MainContainerAty;
import arz.comone.utils.StrUtil;
import arz.comone.utils.cache.AppCache;
import cloudserver.CloudApi;
import cloudserver.CloudServer;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixture of the device tests: a cloud server of their own (the seed's six devices all unbound, so
 * other tests that bind devices on the shared TestServer cannot take them), accounts registered
 * and logged in through the app's REST interface, stored the way LoginAty.loginSuccess stores them.
 */
final class DeviceTestSupport {
    static final String PASSWORD = "secret88";
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private CloudServer server;

    CloudApi start() throws IOException {
        server = new CloudServer(0);
        server.start();
        MemoryCache.setWebContextUrl("http://127.0.0.1:" + server.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        // The spoken tips of the add-device screens are short clips; Robolectric's player plays any.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return server.api();
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    static IDeviceRestful rest() {
        return UUService.getInstance().createService(IDeviceRestful.class);
    }

    /** A fresh phone account (11 digits), registered with an SMS-style code. */
    static String newPhoneUser() {
        String phone = "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
        UserJson user = new UserJson();
        user.setUser_name(phone);
        user.setPassword(StrUtil.md5L32(PASSWORD));
        user.setLogin_type("vsnm");
        user.setVerify_code("1234");
        UURequest request = new UURequest();
        request.setObj(user);
        assertEquals(0, rest().register(request).toBlocking().first().getErrorCode());
        return phone;
    }

    /** Logs in as LoginAty does: login, customer info, then AppCache.update(token, user, customer). */
    static UserJson loginAs(String phone) {
        AppCache.getInstance().clear();
        UserJson user = new UserJson();
        user.setUser_name(phone);
        user.setPassword(StrUtil.md5L32(PASSWORD));
        user.setLogin_type("vsnm");
        UURequest request = new UURequest();
        request.setObj(user);
        UUResponse<UserJson> login = rest().login(request).toBlocking().first();
        assertEquals(0, login.getErrorCode());
        MemoryCache.setToken(login.getToken());
        UURequest show = new UURequest();
        show.setObj(login.getObj().getUser_id());
        BeanCustomer customer = rest().getCustomerInfo(show).toBlocking().first().getObj();
        AppCache.getInstance().update(login.getToken(), login.getObj(), customer);
        AppCache.getInstance().setDeviceMode(false);
        return AppCache.getInstance().getUser();
    }

    /** Binds the device to the logged-in user through AppBindDevice (setup for later jobs). */
    static ViewDeviceJson bind(String deviceId) {
        UserJson user = AppCache.getInstance().getUser();
        user.setDevice_id(deviceId);
        UURequest request = new UURequest();
        request.setObj(user);
        UUResponse<ViewDeviceJson> rsp = rest().bindNewDeviceViaID(request).toBlocking().first();
        assertEquals(0, rsp.getErrorCode());
        return rsp.getObj();
    }

    /** Starts the activity the given one asked for, through setup(). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    /** The text of the app's tip dialog (DialogUUCommon, a popup window) when one is showing. */
    static String shownTip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        TextView tip = popup.getContentView().findViewById(R.id.dialog_tip_tv);
        return tip == null ? null : tip.getText().toString();
    }

    /** The device list (after login), its add button, then one entry of the add menu it pops up. */
    static MainContainerAty pickFromAddMenu(int entryId) {
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class).setup().get();
        click(main, R.id.camera_add_btn);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entryId).performClick();
        return main;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
