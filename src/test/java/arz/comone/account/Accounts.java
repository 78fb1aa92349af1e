package arz.comone.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;

import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.UserJson;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.login.PickCountryAty;
import arz.comone.widget.SortModel;

import cn.fuego.uush.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test accounts and screen steps the account tests share; its login steps and nextStarted serve the other tests too. */
public final class Accounts {
    private Accounts() {
    }

    /** Registers a mail account on the server the way the app does. */
    static void registerMail(String mail, String password) {
        UserJson user = new UserJson();
        user.setUser_name(mail);
        user.setLogin_type("vstp");
        user.setPlatform("mail");
        TestUser.register(user, password);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the login screen and taps log in. */
    public static LoginAty submitLogin(String name, String password) {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        type(login, R.id.login_input_username_et, name);
        type(login, R.id.login_pwd_et, password);
        login.findViewById(R.id.login_confirm_btn).performClick();
        return login;
    }

    /** Logs in through the login screen and returns the screen it hands over to. */
    public static Intent logIn(String name, String password) {
        LoginAty login = submitLogin(name, password);
        return nextStarted(login);
    }

    public static Intent nextStarted(Activity activity) {
        TestWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the country list the host asked for, taps the country with that zone and hands the answer back. */
    static void pickCountry(Activity host, String zone) {
        Intent asked = nextStarted(host);
        PickCountryAty pick = Robolectric.buildActivity(PickCountryAty.class, asked).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.pick_country_list_view);
        TestWait.until(() -> list.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (zone.equals(((SortModel) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(pick.isFinishing());
        shadowOf(host).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }
}
