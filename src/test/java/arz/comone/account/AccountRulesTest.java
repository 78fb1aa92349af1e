/*
 * Checks rules the account features depend on: a stored login survives a simulated restart and the
 * server still accepts it, passwords hash to lower-case hex, user names must look like a mail
 * address or a phone number, and error codes map to messages with a fallback. The FreshStart rule
 * gives each test a fresh server and no stored login.
 */
package arz.comone.account;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.beans.UserJson;
import arz.comone.dao.MemoryCache;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.utils.StrUtil;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the account jobs rest on. */
@RunWith(AppTestRunner.class)
public class AccountRulesTest {

    /**
     * Before each test it starts the server, clears the cached login and token and grants
     * permissions; after the test it clears the stored login again.
     */
    @Rule
    public final TestUser.FreshStart fresh = new TestUser.FreshStart();

    @Test
    public void storedTokenIsRestoredAndSentWithTheNextRequest() {
        String phone = TestUser.newPhoneUser();
        UserJson user = TestUser.logIn(phone, TestUser.PASSWORD);
        String token = MemoryCache.getToken();

        // A restart: memory is empty, the application loads the cache again.
        MemoryCache.setToken(null);
        // Reloading must bring the token back into MemoryCache from storage, not from memory.
        AppCache.getInstance().load();

        assertEquals(token, MemoryCache.getToken());
        assertEquals(phone, AppCache.getInstance().getUser().getUser_name());
        // Error code 0 shows the server accepts the restored token's session.
        assertEquals(0, TestUser.rest().getCustomerInfo(TestUser.request(user.getUser_id())).toBlocking().first().getErrorCode());
    }

    @Test
    public void passwordsAreSentAsLowerCaseMd5() {
        // Whole-string comparison also catches upper-case digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StrUtil.md5L32("123456"));
        // A digest starting with a zero byte keeps its leading zero.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StrUtil.md5L32("a"));
    }

    @Test
    public void userNameMustBeAMailAddressOrAPhoneNumber() {
        // The mail check needs a dot after the @ and rejects a bare number.
        assertTrue(StrUtil.isEmail("first.last+cam@mail.example.co.th"));
        assertFalse(StrUtil.isEmail("first.last@example"));
        assertFalse(StrUtil.isEmail("13800138000"));
        assertTrue(StrUtil.isPhoneNumber("13800138000"));
        // A leading + is accepted, but dashes and a six-digit number are not.
        assertTrue(StrUtil.isPhoneNumber("+66812345678"));
        assertFalse(StrUtil.isPhoneNumber("138-0013-8000"));
        assertFalse(StrUtil.isPhoneNumber("123456"));
        assertFalse(StrUtil.isPhoneNumber("user@example.com"));
    }

    @Test
    public void errorCodeBecomesItsMessageAndAnUnknownCodeTheUnknownMessage() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.error_code_msg_9), ErrorCodeUtil.getMessageByErrorCode(app, 9));
        assertEquals(app.getString(R.string.error_code_msg_20005), ErrorCodeUtil.getMessageByErrorCode(app, 20005));
        // Code 40 has no message in the mapping, so it yields an empty string.
        assertEquals("", ErrorCodeUtil.getMessageByErrorCode(app, 40));

        TipToast.showErrorMsg(app, 40);
        // Runs the posted toast before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.error_code_msg_unknown), ShadowToast.getTextOfLatestToast());
    }
}
