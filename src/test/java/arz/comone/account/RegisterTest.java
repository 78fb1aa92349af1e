/*
 * Drives the registration and password-reset screens under Robolectric, and ends each job with a
 * login through Accounts that must reach the main screen. openRegister walks from the login screen
 * through Register1InputInfoAty to RegisterAty. On the way it picks a country and types the name,
 * and it can accept the agreement by feeding PrivacyAty's result back to the first step.
 * submitAndExpectLogin then types the password and expects the login screen to be started. The
 * reset test reads the mailed code from the rule's fake api, while the phone test types a fixed
 * code once the code button is disabled.
 */
package arz.comone.account;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.login.PickCountryAty;
import arz.comone.ui.login.PrivacyAty;
import arz.comone.ui.login.Register1InputInfoAty;
import arz.comone.ui.login.RegisterAty;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: register by e-mail or phone, and reset a forgotten password; each ends in a working login. */
@RunWith(AppTestRunner.class)
public class RegisterTest {
    /**
     * A JUnit rule, so every test starts fresh; the reset test also reads fresh.api to get the
     * code that was mailed.
     */
    @Rule
    public final TestUser.FreshStart fresh = new TestUser.FreshStart();

    /** Login screen -> quick register -> country, name -> agreement -> password -> register. */
    private RegisterAty openRegister(int button, String name, boolean agree) {
        // setup() takes the activity through create, start and resume, so its buttons answer
        // clicks right away.
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        TestUser.click(login, button);
        // Each screen is built from the intent that the one before it started, so the extras it
        // receives are the ones the real flow passes.
        Register1InputInfoAty step1 = Robolectric.buildActivity(Register1InputInfoAty.class, Accounts.nextStarted(login)).setup().get();
        TestUser.click(step1, R.id.register_country_name_tv);
        Accounts.pickCountry(step1, "66");
        Accounts.type(step1, R.id.register_input_phone_or_email_et, name);
        TestUser.click(step1, R.id.register_next_step_btn);
        // With agree false, as in the reset, no privacy screen is expected, and RegisterAty must
        // be the very next intent that step1 starts.
        if (agree) {
            Intent privacy = Accounts.nextStarted(step1);
            assertEquals(PrivacyAty.class.getName(), privacy.getComponent().getClassName());
            // Only the agree result code sent back to step1 lets it go on to RegisterAty; the
            // reply intent carries no extras.
            shadowOf(step1).receiveResult(privacy, PrivacyAty.RLT_CODE_PRIVACY_AGREE, new Intent());
        }
        return Robolectric.buildActivity(RegisterAty.class, Accounts.nextStarted(step1)).setup().get();
    }

    private static void submitAndExpectLogin(RegisterAty register, String password) {
        Accounts.type(register, R.id.register_input_password_et, password);
        TestUser.click(register, R.id.register_confirm_submit_btn);
        // Success is judged by the screen started next, which is the login screen, not the main
        // one.
        Intent next = Accounts.nextStarted(register);
        assertEquals(LoginAty.class.getName(), next.getComponent().getClassName());
    }

    private static void assertLogsIn(String name, String password) {
        // The intent that Accounts.logIn returns must point to the main screen, which shows the
        // password just set is accepted.
        Intent main = Accounts.logIn(name, password);
        assertEquals(MainContainerAty.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void registerByMailThenLogIn() {
        // Built from a new phone number, so each run registers an address not used before.
        String mail = "u" + TestUser.newPhone() + "@example.com";
        RegisterAty register = openRegister(R.id.login_register_quick_btn, mail, true);
        // A mail account needs no code: the code row is for phones.
        assertEquals(View.INVISIBLE, register.findViewById(R.id.register_phone_pin_layout).getVisibility());

        submitAndExpectLogin(register, "mailpass1");
        assertLogsIn(mail, "mailpass1");
    }

    @Test
    public void registerByPhoneWithSmsCodeThenLogIn() {
        String phone = TestUser.newPhone();
        RegisterAty register = openRegister(R.id.login_register_quick_btn, phone, true);
        View getCode = register.findViewById(R.id.register_get_verify_code_btn);
        // Only phones need the code, so this test asks for one, unlike the mail test.
        getCode.performClick();
        // The SMS service reports the code sent: the button counts down.
        TestWait.until(() -> !getCode.isEnabled(), 10000);
        // The code reaches the phone as a text message; the user types it.
        Accounts.type(register, R.id.register_input_verify_code_et, "4821");

        submitAndExpectLogin(register, "phonepass1");
        assertLogsIn(phone, "phonepass1");
    }

    @Test
    public void resetPasswordByMailThenLogInWithTheNewOne() {
        String mail = "r" + TestUser.newPhone() + "@example.com";
        Accounts.registerMail(mail, "oldpass1");
        // The forget-password button reuses the same path with agree false, and RegisterAty then
        // serves as the reset form.
        RegisterAty reset = openRegister(R.id.login_forget_pwd_btn, mail, false);
        View getCode = reset.findViewById(R.id.register_get_verify_code_btn);
        getCode.performClick();
        // Waits up to 10000 ms until the fake server holds a code for this address and the button
        // has begun its countdown.
        TestWait.until(() -> fresh.api.lastMailCode(mail) != null && !getCode.isEnabled(), 10000);
        Accounts.type(reset, R.id.register_input_verify_code_et, fresh.api.lastMailCode(mail));

        submitAndExpectLogin(reset, "newpass1");
        assertLogsIn(mail, "newpass1");
    }

    @Test
    public void countryListShowsEachCountryOnceWhenOpenedAgain() {
        // Equal counts show that opening the picker again does not add rows on top of those shown
        // the first time.
        int first = countriesShown();
        assertEquals(first, countriesShown());
    }

    private static int countriesShown() {
        PickCountryAty pick = Robolectric.buildActivity(PickCountryAty.class).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.pick_country_list_view);
        // The countries load asynchronously, so the count is read only after at least one row
        // exists, while the screen must still be open.
        TestWait.until(() -> list.getAdapter().getCount() > 0, 10000);
        assertFalse(pick.isFinishing());
        return list.getAdapter().getCount();
    }
}
