/*
 * Drives the jobs of the "me" tab end to end under Robolectric: logout, language choice, gesture
 * and fingerprint locks, feedback and the about page. meTab logs a new phone user in and switches
 * the static fragmentTabHost to the user tab. The other tests build single screens and follow each
 * intent they start with Accounts.nextStarted. setUp and tearDown save and put back the default
 * Locale and delete the stored language key, since the language test changes both and they would
 * leak into later tests. The two lock tests install MemoryKeyStore around their work, so the key
 * store that the lock screens ask for exists only while they run.
 */
package arz.comone.account;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.dao.MemoryCache;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.ui.ContactUsActivity;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.MainContainerInfo;
import arz.comone.ui.WebViewActivity;
import arz.comone.ui.lock.GestureUnlockActivity;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.splash.SplashAty;
import arz.comone.ui.user.AboutActivity;
import arz.comone.ui.user.LanguageAty;
import arz.comone.ui.user.UserInfoFragment;
import arz.comone.ui.user.contact.OpinionMainActivity;
import arz.comone.ui.user.setting.SetLockActivity;
import arz.comone.ui.user.setting.SetLockPreTipActivity;
import arz.comone.ui.user.setting.SettingActivity;
import arz.comone.utils.LocaleUtil;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.WidgetRulesTest;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the "me" tab: log out, language, gesture lock, feedback and the about pages. */
@RunWith(AppTestRunner.class)
public class UserTest {
    @Rule
    public final TestUser.FreshStart fresh = new TestUser.FreshStart();
    /**
     * The default locale before the test, put back in tearDown because a language choice may
     * change it.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Runs what the screens left on the main looper (redraws, the lock pad's delayed wipe)
        // while this test's application still stands.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drops the saved language choice, so the next test starts without one.
        SharedPrefUtil.getInstance().delete("key_user_language");
        Locale.setDefault(locale);
    }

    /** Logs in and opens the main screen on the "me" tab. */
    private MainContainerAty meTab() {
        String phone = TestUser.newPhoneUser();
        // The intent that Accounts.logIn returns is used to build the main screen, which therefore
        // starts as a logged-in one.
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class, Accounts.logIn(phone, TestUser.PASSWORD)).setup().get();
        // The tab index is looked up by fragment class, not fixed, so a change in the tab order
        // does not move this test to another tab.
        MainContainerAty.fragmentTabHost.setCurrentTab(MainContainerInfo.getIndexByClass(UserInfoFragment.class));
        // The fragment's views exist only after the tab switch has been processed, hence the wait
        // for the logout button.
        TestWait.until(() -> main.findViewById(R.id.user_logout_btn) != null, 10000);
        return main;
    }

    @Test
    public void logoutReturnsToLoginAndClearsTheCache() {
        MainContainerAty main = meTab();
        main.findViewById(R.id.user_logout_btn).performClick();
        // Logout asks first in a popup, and nothing happens until its confirm button is clicked.
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();

        Intent next = Accounts.nextStarted(main);
        assertEquals(LoginAty.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Both the login flag and the cached user must be cleared in memory.
        assertFalse(MemoryCache.isLogined());
        assertNull(AppCache.getInstance().getUser());
        // What a restart would read back is gone too.
        AppCache.getInstance().load();
        assertFalse(MemoryCache.isLogined());
        assertNull(AppCache.getInstance().getCustomer());
    }

    @Test
    public void pickedLanguageShowsOnTheNextScreen() {
        LanguageAty language = Robolectric.buildActivity(LanguageAty.class).setup().get();
        ListView list = (ListView) language.findViewById(R.id.language_pick_list_view);
        // Waits until the three rows are laid out, because getChildAt below needs the row views
        // and not just the adapter items.
        TestWait.until(() -> list.getChildCount() == 3, 10000);
        int thai = -1;
        // Finds Thai by its code in LocaleUtil's list, taking adapter row i to show list entry i;
        // thai stays -1 if no entry has the code "th".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("th".equals(LocaleUtil.getInstance().getLanguageList().get(i).getCode())) {
                thai = i;
            }
        }
        list.getChildAt(thai).findViewById(R.id.language_item_root).performClick();
        // Saving starts the main screen again instead of going back, so the next intent started is
        // MainContainerAty.
        language.getSaveButton().performClick();

        Intent next = Accounts.nextStarted(language);
        assertEquals(MainContainerAty.class.getName(), next.getComponent().getClassName());
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class, next).setup().get();
        // The Thai text comes from resources through a Thai configuration, apart from the app's
        // locale, and it must differ from the English one or the search below would prove nothing.
        String thaiMe = stringIn("th", R.string.main_container_tab_name_me);
        assertFalse(thaiMe.equals(stringIn("en", R.string.main_container_tab_name_me)));
        ArrayList<View> shown = new ArrayList<>();
        // Searches the whole window for views whose text contains the Thai tab name, without case.
        main.getWindow().getDecorView().findViewsWithText(shown, thaiMe, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
        // and it opens on the "me" tab, where the language was picked
        assertEquals(MainContainerInfo.getIndexByClass(UserInfoFragment.class), MainContainerAty.fragmentTabHost.getCurrentTab());
        // and the screens' own texts follow, e.g. the "me" tab's logout button
        assertEquals(stringIn("th", R.string.user_about_logout_tip_confirm_logout),
                ((TextView) main.findViewById(R.id.user_logout_btn)).getText().toString());
    }

    private static String stringIn(String language, int id) {
        // A fresh Configuration with only the locale set, so getString picks the resource for that
        // language.
        Configuration config = new Configuration();
        config.setLocale(new Locale(language));
        return RuntimeEnvironment.getApplication().createConfigurationContext(config).getString(id);
    }

    @Test
    public void gestureLockSetThenUnlocksOnlyWithTheSamePattern() {
        // The lock screens ask for the AndroidKeyStore provider, so the software one goes in
        // first, and the finally removes it even when an assertion fails.
        MemoryKeyStore.install();
        try {
            setThenUnlock();
        } finally {
            MemoryKeyStore.uninstall();
        }
    }

    private void setThenUnlock() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((android.widget.CompoundButton) setting.findViewById(R.id.app_setting_enable_psw_switch)).setChecked(true);
        // Checking the lock switch starts the pre-tip screen, and the intent it sends builds that
        // screen here.
        SetLockPreTipActivity tip = Robolectric.buildActivity(SetLockPreTipActivity.class, Accounts.nextStarted(setting)).setup().get();
        TestUser.click(tip, R.id.lock_set_next_btn);
        SetLockActivity set = Robolectric.buildActivity(SetLockActivity.class, Accounts.nextStarted(tip)).setup().get();
        // Draws through cells 0, 1, 2, 5 and 8 as passed to WidgetRulesTest.draw, and the unlock
        // below must take the same sequence.
        WidgetRulesTest.draw(set.findViewById(R.id.lock_set_oper), 0, 1, 2, 5, 8);
        // Setting the pattern brings up a confirm popup, and the gesture counts as set only after
        // it is confirmed.
        clickConfirm(TestUser.latestPopup());
        assertTrue(AppCache.getInstance().isHasGesture());

        GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class, Accounts.nextStarted(set)).setup().get();
        View pad = unlock.findViewById(R.id.gesture_pwd);
        // A different pattern, 0, 3, 6, 7, 8, must show the error toast and start no screen.
        WidgetRulesTest.draw(pad, 0, 3, 6, 7, 8);
        assertEquals(unlock.getString(R.string.login_gesture_unlock_tip_psw_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unlock).peekNextStartedActivity());
        // The pattern set above opens the main screen.
        WidgetRulesTest.draw(pad, 0, 1, 2, 5, 8);
        assertEquals(MainContainerAty.class.getName(), Accounts.nextStarted(unlock).getComponent().getClassName());

        // "modify": the login it asks for goes on to setting a new gesture
        String phone = TestUser.newPhoneUser();
        // The phone user exists before modify is clicked, so its name and password can be typed on
        // the login screen that modify opens.
        TestUser.click(unlock, R.id.gesture_modify_btn);
        LoginAty login = Robolectric.buildActivity(LoginAty.class, Accounts.nextStarted(unlock)).setup().get();
        Accounts.type(login, R.id.login_input_username_et, phone);
        Accounts.type(login, R.id.login_pwd_et, TestUser.PASSWORD);
        login.findViewById(R.id.login_confirm_btn).performClick();
        // A login reached from modify leads to SetLockActivity instead of the main screen.
        assertEquals(SetLockActivity.class.getName(), Accounts.nextStarted(login).getComponent().getClassName());
    }

    /** The fingerprint turned on in the settings: at the next start the lock screen opens, and a match unlocks it. */
    @Test
    public void fingerprintTurnedOnUnlocksAtStart() {
        MemoryKeyStore.install();
        try {
            // The phone's part: a secure lock screen and an enrolled finger.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            // Shadow.extract gives Robolectric's fingerprint shadow, through which the test
            // enrolls one finger and later reports a match.
            ShadowFingerprintManager finger = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
            finger.setDefaultFingerprints(1);
            TestUser.logIn(TestUser.newPhoneUser(), TestUser.PASSWORD);
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            ((android.widget.CompoundButton) setting.findViewById(R.id.app_setting_enable_finger_switch)).setChecked(true);
            // The settings screen's fingerprint check is answered with a match before the app is
            // started again.
            finger.authenticationSucceeds();

            SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
            TestWait.until(() -> {
                // Each poll moves the main looper on by one second, so the splash count-down can
                // run out and start the next screen; polling stops after 10000 ms.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the poster's count-down
                return shadowOf(splash).peekNextStartedActivity() != null;
            }, 10000);
            // With the fingerprint lock on, the splash must lead to the lock screen and not
            // straight to the main screen.
            GestureUnlockActivity unlock = TestUser.follow(splash, GestureUnlockActivity.class);
            // No screen starts before a finger matches.
            assertNull(shadowOf(unlock).peekNextStartedActivity());
            finger.authenticationSucceeds();
            assertEquals(MainContainerAty.class.getName(), Accounts.nextStarted(unlock).getComponent().getClassName());
        } finally {
            MemoryKeyStore.uninstall();
        }
    }

    /** PopDialogBase's confirm button: the last button of its card. */
    private static void clickConfirm(View popup) {
        // Finds every view whose text contains the platform's OK string, without case, and clicks
        // the first one found; a popup with no such button makes get(0) throw
        // IndexOutOfBoundsException.
        ArrayList<View> buttons = new ArrayList<>();
        popup.findViewsWithText(buttons, RuntimeEnvironment.getApplication().getString(android.R.string.ok),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void feedbackReachesTheServer() {
        MainContainerAty main = meTab();
        main.findViewById(R.id.user_opinion_btn).performClick();
        OpinionMainActivity opinion = Robolectric.buildActivity(OpinionMainActivity.class, Accounts.nextStarted(main)).setup().get();
        TestUser.click(opinion, R.id.btn_feedback);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, Accounts.nextStarted(opinion)).setup().get();
        Accounts.type(contact, R.id.contact_us_content_et, "The night view is too dark");
        TestUser.click(contact, R.id.contact_us_submit_btn);

        // The submit finishes asynchronously, and the stored feedback is checked only once its
        // popup is showing.
        TestWait.until(() -> TestUser.latestPopup() != null, 10000);
        assertEquals("The night view is too dark", fresh.api.lastFeedback());
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        // Confirming that popup closes the contact screen.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void aboutOpensTheAgreementFromAssets() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestUser.click(about, R.id.user_update_duty_txt);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, Accounts.nextStarted(about)).setup().get();

        // Robolectric's WebView shadow records the URL passed to loadUrl and does not render it.
        String url = shadowOf((WebView) web.findViewById(R.id.web_view_aty_web_view)).getLastLoadedUrl();
        // The English page is expected under the locale this test runs in.
        assertEquals("file:///android_asset/doc/duty_agreement_en.html", url);
        try (InputStream page = web.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(page.read() >= 0);
        }
        assertFalse(web.isFinishing());
    }
}
