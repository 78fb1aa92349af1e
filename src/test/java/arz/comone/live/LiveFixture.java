package arz.comone.live;

import android.Manifest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import arz.comone.TestServer;
import arz.comone.TestWait;
import arz.comone.beans.BeanCustomer;
import arz.comone.beans.QueryCondition;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.beans.ConditionTypeEnum;
import arz.comone.dao.MemoryCache;
import arz.comone.p2pcry.CameraManager;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.utils.StrUtil;
import arz.comone.utils.cache.AppCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signs a user in against the cloud-server replacement and binds a seed device to them, as the login and bind screens do. */
final class LiveFixture {
    static final String USER = "13900001111";
    static final String PASSWORD = StrUtil.md5L32("live-pass");

    private LiveFixture() {
    }

    /** Registers (once) and logs in USER, storing the session as LoginAty does, and binds deviceId. */
    static void signInAndBind(String deviceId) {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's MediaPlayer knows no media by itself: the app's sound effects get a short length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        IDeviceRestful api = UUService.getInstance().createService(IDeviceRestful.class);
        Map<String, String> reg = new HashMap<>();
        reg.put("user_name", USER);
        reg.put("password", PASSWORD);
        reg.put("login_type", "vsnm");
        reg.put("verify_code", "1234");
        reg.put("country_code", "86");
        api.register(request(reg)).toBlocking().first();

        UserJson user = new UserJson();
        user.setUser_name(USER);
        user.setPassword(PASSWORD);
        user.setLogin_type("vsnm");
        UUResponse<UserJson> login = api.login(request(user)).toBlocking().first();
        assertEquals(0, login.getErrorCode());
        MemoryCache.setToken(login.getToken());
        UUResponse<BeanCustomer> customer = api.getCustomerInfo(request(login.getObj().getUser_id())).toBlocking().first();
        AppCache.getInstance().update(login.getToken(), login.getObj(), customer.getObj());
        AppCache.getInstance().setDeviceMode(false);

        Map<String, String> bind = new HashMap<>();
        bind.put("device_id", deviceId);
        assertEquals(0, api.bindNewDeviceViaID(request(bind)).toBlocking().first().getErrorCode());
    }

    /** The user's device list as Camera2Fragment loads it. */
    static List<ViewDeviceJson> loadDeviceList() {
        UURequest req = new UURequest();
        List<QueryCondition> conditions = new ArrayList<>();
        conditions.add(new QueryCondition(ConditionTypeEnum.EQUAL, "user_id", AppCache.getInstance().getUser().getUser_id()));
        req.setConditionList(conditions);
        UUResponse<RowsObjBean<ViewDeviceJson>> rsp = UUService.getInstance().createService(IDeviceRestful.class)
                .deviceRelationLoad(req).toBlocking().first();
        return rsp.getObj().getRows();
    }

    /** Signs in, binds deviceId and hands the server's list to CameraManager as Camera2Fragment does; waits until online. */
    static ViewDeviceJson onlineDevice(String deviceId) {
        signInAndBind(deviceId);
        List<ViewDeviceJson> list = loadDeviceList();
        CameraManager.addDeviceListThenCreateCameraItem(list);
        ViewDeviceJson device = null;
        for (ViewDeviceJson d : list) {
            if (deviceId.equals(d.getDevice_id())) {
                device = d;
            }
        }
        final ViewDeviceJson found = device;
        TestWait.until(() -> CameraManager.isOnLine(found), 10000);
        return found;
    }

    private static UURequest request(Object obj) {
        UURequest req = new UURequest();
        req.setObj(obj);
        return req;
    }
}
