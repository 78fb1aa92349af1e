package arz.comone.account;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.dao.MemoryCache;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.login.PickCountryAty;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.SortModel;

import cn.fuego.uush.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: log in with an account (name and password, or a third-party sign-in that is not yet registered). */
@RunWith(AppTestRunner.class)
public class LoginTest {

    @Rule
    public final TestUser.FreshStart fresh = new TestUser.FreshStart();

    @Test
    public void loginOpensCameraTabAndStoresToken() {
        String phone = TestUser.newPhoneUser();

        Intent next = Accounts.logIn(phone, TestUser.PASSWORD);

        assertEquals(MainContainerAty.class.getName(), next.getComponent().getClassName());
        assertTrue(MemoryCache.isLogined());
        assertEquals(phone, AppCache.getInstance().getUser().getUser_name());
        assertEquals(phone, AppCache.getInstance().getCustomer().getUser_name());
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container_fragment_container_f_layout);
        assertTrue(shown instanceof Camera2Fragment);
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        String phone = TestUser.newPhoneUser();

        LoginAty login = Accounts.submitLogin(phone, "secret2");

        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_code_msg_4);
        TestWait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(MemoryCache.isLogined());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void unknownThirdPartyUserIsRegisteredThenLoggedIn() throws Exception {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        // The sign-in service cannot be reached here; its answer is what the platform would hand back.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Object db = qq.getDb();
        set(db, "userId", "qq-" + TestUser.newPhone());
        set(db, "userName", "Nick");
        set(db, "userIcon", "http:\\/\\/img\\/1.png");
        Field listener = LoginAty.class.getDeclaredField("actionListener");
        listener.setAccessible(true);
        ((PlatformActionListener) listener.get(login)).onComplete(qq, Platform.ACTION_AUTHORIZING, new HashMap<String, Object>());

        Intent pick = Accounts.nextStarted(login);
        assertEquals(PickCountryAty.class.getName(), pick.getComponent().getClassName());
        SortModel thailand = new SortModel();
        thailand.setName("Thailand");
        thailand.setId("66");
        shadowOf(login).receiveResult(pick, 107, new Intent().putExtra("jump_data", thailand));

        Intent next = Accounts.nextStarted(login);
        assertEquals(MainContainerAty.class.getName(), next.getComponent().getClassName());
        assertEquals("Nick", AppCache.getInstance().getCustomer().getNickname());
        assertNotNull(MemoryCache.getToken());
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
