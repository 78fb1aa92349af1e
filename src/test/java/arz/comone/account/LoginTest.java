/*
 * Tests the login screen end to end against the test server. A correct name and password hand over
 * to MainContainerAty, which opens on the camera tab, and store the user, customer and token. A
 * wrong password shows the matching error toast, stores no login and starts no screen. The
 * third-party sign-in, for an account the server does not know, sends the user through the country
 * picker, then registers and logs in with the picked country code.
 */
package arz.comone.account;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.dao.MemoryCache;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.login.LoginAty;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;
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

        // Fills the fields, taps the button and waits up to 10 s for the next started screen.
        Intent next = Accounts.logIn(phone, TestUser.PASSWORD);

        assertEquals(MainContainerAty.class.getName(), next.getComponent().getClassName());
        assertTrue(MemoryCache.isLogined());
        assertEquals(phone, AppCache.getInstance().getUser().getUser_name());
        // The customer record also carries the phone, so the customer info was loaded after login.
        assertEquals(phone, AppCache.getInstance().getCustomer().getUser_name());
        // The activity is built from the handed-over intent to check which fragment it shows
        // first.
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container_fragment_container_f_layout);
        assertTrue(shown instanceof Camera2Fragment);
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        String phone = TestUser.newPhoneUser();

        // This differs from TestUser.PASSWORD, so the server rejects the login.
        LoginAty login = Accounts.submitLogin(phone, "secret2");

        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_code_msg_4);
        // Waits for the toast for error code 4; it fails after 10 s if the toast never shows.
        TestWait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(MemoryCache.isLogined());
        // A failed login must not open any screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void unknownThirdPartyUserIsRegisteredThenLoggedIn() {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        // For an unregistered third-party account, LoginAty starts the country picker; pickCountry
        // chooses zone 66 and returns the result to LoginAty.
        TestUser.click(login, R.id.login_open_platforms_login_qq);
        Accounts.pickCountry(login, "66");

        Intent next = Accounts.nextStarted(login);
        assertEquals(MainContainerAty.class.getName(), next.getComponent().getClassName());
        // The nickname comes from the user name stored locally by the sign-in library.
        assertEquals(ShareSDK.getPlatform(QQ.NAME).getDb().getUserName(), AppCache.getInstance().getCustomer().getNickname());
        assertEquals(QQ.NAME, AppCache.getInstance().getCustomer().getPlatform());
        // The picked zone becomes the new user's country code.
        assertEquals("66", AppCache.getInstance().getUser().getCountry_code());
        assertNotNull(MemoryCache.getToken());
    }
}
