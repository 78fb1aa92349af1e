package arz.comone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import arz.comone.beans.BeanCustomer;
import arz.comone.beans.ConditionTypeEnum;
import arz.comone.beans.QueryCondition;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.MemoryCache;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.utils.StrUtil;
import arz.comone.utils.cache.AppCache;

import cloudserver.CloudApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in steps all test areas share: phone users registered and logged in through the app's
 * REST interface (IDeviceRestful) on TestServer, the session stored the way LoginAty stores it,
 * seed devices bound to the user; what the app finds on the phone: the permissions it asks for
 * and the length of the sound clips it plays; and the user's steps on the screens.
 */
public final class TestUser {
    /** The password (before hashing) of the users made here. */
    public static final String PASSWORD = "secret1";

    /** The permissions the splash asks for. */
    private static final String[] SPLASH_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestUser() {
    }

    /**
     * As a @Rule: the test's TestServer (api), nobody logged in and the splash's permissions
     * granted; after the test the stored login is cleared. (The app's SharedPrefUtil keeps the
     * preferences of the first application of a sandbox, so without this a login stored by an
     * earlier test would still be found.)
     */
    public static final class FreshStart extends ExternalResource {
        public CloudApi api;

        @Override
        protected void before() {
            api = TestServer.start();
            AppCache.getInstance().clear();
            MemoryCache.setToken(null);
            grantPermissions();
        }

        @Override
        protected void after() {
            AppCache.getInstance().clear();
        }
    }

    public static IDeviceRestful rest() {
        return UUService.getInstance().createService(IDeviceRestful.class);
    }

    public static UURequest request(Object obj) {
        UURequest request = new UURequest();
        request.setObj(obj);
        return request;
    }

    /** Grants the permissions the splash asks for, and more. */
    public static void grantPermissions(String... more) {
        List<String> all = new ArrayList<>(Arrays.asList(SPLASH_PERMISSIONS));
        all.addAll(Arrays.asList(more));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all.toArray(new String[0]));
    }

    /** Robolectric's MediaPlayer knows no media by itself: every sound the app plays lasts ms. */
    public static void soundsLast(int ms) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** A phone number (11 digits) no other test of this JVM uses. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Registers user, given the password before hashing, as the app does (country 86); must succeed. */
    public static void register(UserJson user, String password) {
        user.setPassword(StrUtil.md5L32(password));
        user.setCountry_code("86");
        assertEquals(0, rest().register(request(user)).toBlocking().first().getErrorCode());
    }

    /** Registers a phone account the way the app does (code from the SMS service). */
    public static void registerPhone(String phone, String password) {
        UserJson user = new UserJson();
        user.setUser_name(phone);
        user.setLogin_type("vsnm");
        user.setVerify_code("1234");
        register(user, password);
    }

    /** Registers a new phone account with PASSWORD and returns its number. */
    public static String newPhoneUser() {
        String phone = newPhone();
        registerPhone(phone, PASSWORD);
        return phone;
    }

    /**
     * Logs in as LoginAty does: login, customer info, then AppCache.update(token, user, customer)
     * and out of device mode. Returns the user as AppCache holds it.
     */
    public static UserJson logIn(String name, String password) {
        UserJson user = new UserJson();
        user.setUser_name(name);
        user.setPassword(StrUtil.md5L32(password));
        user.setLogin_type("vsnm");
        UUResponse<UserJson> login = rest().login(request(user)).toBlocking().first();
        assertEquals(0, login.getErrorCode());
        MemoryCache.setToken(login.getToken());
        BeanCustomer customer = rest().getCustomerInfo(request(login.getObj().getUser_id())).toBlocking().first().getObj();
        AppCache.getInstance().update(login.getToken(), login.getObj(), customer);
        AppCache.getInstance().setDeviceMode(false);
        return AppCache.getInstance().getUser();
    }

    /** Binds the device to the logged-in user through AppBindDevice; returns it as the server answers. */
    public static ViewDeviceJson bind(String deviceId) {
        UserJson bind = new UserJson();
        bind.setDevice_id(deviceId);
        UUResponse<ViewDeviceJson> rsp = rest().bindNewDeviceViaID(request(bind)).toBlocking().first();
        assertEquals("bind " + deviceId, 0, rsp.getErrorCode());
        return rsp.getObj();
    }

    /**
     * On this test's TestServer, with the splash's permissions granted: a new phone user registered
     * and logged in, and the devices bound to it. Returns the bound devices.
     */
    public static ViewDeviceJson[] signIn(String... deviceIds) {
        TestServer.start();
        grantPermissions();
        logIn(newPhoneUser(), PASSWORD);
        ViewDeviceJson[] devices = new ViewDeviceJson[deviceIds.length];
        for (int i = 0; i < deviceIds.length; i++) {
            devices[i] = bind(deviceIds[i]);
        }
        return devices;
    }

    /** The logged-in user's device list as Camera2Fragment loads it. */
    public static UUResponse<RowsObjBean<ViewDeviceJson>> loadDevices() {
        UURequest load = new UURequest();
        List<QueryCondition> conditions = new ArrayList<>();
        conditions.add(new QueryCondition(ConditionTypeEnum.EQUAL, "user_id", AppCache.getInstance().getUser().getUser_id()));
        load.setConditionList(conditions);
        return rest().deviceRelationLoad(load).toBlocking().first();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Starts, through setup(), the activity that from asked for, which must be of class expected. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The content of the pop-up window shown last (the app's dialogs are PopupWindows), or null. */
    public static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }
}
