package arz.comone.cloud;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import arz.comone.beans.BeanCustomer;
import arz.comone.beans.CloudOrderBean;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.MemoryCache;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.utils.cache.AppCache;
import cloudserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cloud server of the cloud tests' own (fresh seed: cards unused, device 004 unbound with its
 * 7-day order), and a user signed in through the app's REST interface, stored as LoginAty does.
 */
final class CloudFixture {
    static final String CLOUD_DEVICE = "UUSH00A0B0C0D0E0F004";
    private static final AtomicInteger USERS = new AtomicInteger();

    private CloudServer server;

    void start() throws IOException {
        server = new CloudServer(0);
        server.start();
        MemoryCache.setWebContextUrl("http://127.0.0.1:" + server.getPort());
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    static IDeviceRestful rest() {
        return UUService.getInstance().createService(IDeviceRestful.class);
    }

    static UURequest request(Object obj) {
        UURequest request = new UURequest();
        request.setObj(obj);
        return request;
    }

    /** Registers and logs in a new user, then binds the devices to it; returns the bound devices. */
    static ViewDeviceJson[] signInWith(String... deviceIds) {
        UserJson user = new UserJson();
        user.setUser_name("cloud-user-" + USERS.incrementAndGet());
        user.setPassword("0123456789abcdef0123456789abcdef");
        user.setLogin_type("vstp");
        assertEquals(0, rest().register(request(user)).toBlocking().first().getErrorCode());
        UUResponse<UserJson> login = rest().login(request(user)).toBlocking().first();
        assertEquals(0, login.getErrorCode());
        MemoryCache.setToken(login.getToken());
        BeanCustomer customer = rest().getCustomerInfo(request(login.getObj().getUser_id())).toBlocking().first().getObj();
        AppCache.getInstance().update(login.getToken(), login.getObj(), customer);
        AppCache.getInstance().setDeviceMode(false);
        ViewDeviceJson[] devices = new ViewDeviceJson[deviceIds.length];
        for (int i = 0; i < deviceIds.length; i++) {
            UserJson bind = new UserJson();
            bind.setDevice_id(deviceIds[i]);
            UUResponse<ViewDeviceJson> rsp = rest().bindNewDeviceViaID(request(bind)).toBlocking().first();
            assertEquals(0, rsp.getErrorCode());
            devices[i] = rsp.getObj();
        }
        return devices;
    }

    /** The device's running orders as the server holds them. */
    static List<CloudOrderBean> orders(ViewDeviceJson device) {
        return rest().getCloudDeviceInfo(request(device)).toBlocking().first().getObj();
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Intent deviceIntent(Class<?> screen, ViewDeviceJson device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("device", device);
        return intent;
    }

    /** The content of the pop-up shown last (DialogUUCommon and DialogPay are PopupWindows), or null. */
    static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }
}
