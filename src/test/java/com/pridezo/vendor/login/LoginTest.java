/*
 * Drives the login screen against the stub merchant server and reads the results from the app's
 * vendor_share preferences. A good log-in stores a token, the mobile number, flags and the goods
 * list; refused log-ins store no token. The last test rebuilds the stub server from a trimmed copy
 * of the seed file and replaces the shared api field, so the rest of that test talks to the bare
 * server.
 */
package com.pridezo.vendor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.util.Constants;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import merchantapi.MerchantApi;

/** Log in */
public class LoginTest extends JobTest {

    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    /**
     * A missing key reads as an empty string, so an empty result can mean either never stored or
     * stored empty.
     */
    private static String pref(String key) {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("vendor_share", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /** a good log-in stores token and profile, opens the main screen; next start fills the fields */
    @Test
    public void goodLogInStoresProfileAndFillsNextTime() throws Exception {
        logIn("1001", "abc123");
        // Only the token's length is checked, not its value.
        assertEquals(32, pref(Constants.token).length());
        assertEquals("13800001001", pref(Constants.mobileNo));
        assertEquals("1", pref(Constants.queryOthers));
        // The goods list is stored as a JSON array of objects.
        assertEquals(true, pref(Constants.goodsList).startsWith("[{"));

        LoginActivity again = start(LoginActivity.class);
        // A new login screen is filled from the remembered account and password.
        assertEquals("1001", text(again, R.id.edt_account));
        assertEquals("abc123", text(again, R.id.edt_password));
    }

    /** empty fields refused before any request; the clear buttons empty the fields */
    @Test
    public void emptyFieldsRefusedAndClearButtons() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The account is checked before the password, so an empty form shows only the account
        // toast.
        click(login, R.id.btn_login);
        assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_account, "1001");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_password, "abc123");
        // Each clear button empties only its own field.
        click(login, R.id.imb_account);
        assertEquals("", text(login, R.id.edt_account));
        assertEquals("abc123", text(login, R.id.edt_password));
        click(login, R.id.imb_password);
        assertEquals("", text(login, R.id.edt_password));
    }

    /** the server's refusals are shown and the screen stays */
    @Test
    public void wrongPasswordAndNoCollectRightStay() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_account, "1001");
        type(login, R.id.edt_password, "wrong1");
        click(login, R.id.btn_login);
        waitForToast("帐号或密码错误");

        type(login, R.id.edt_account, "1002");
        type(login, R.id.edt_password, "nocash12");
        click(login, R.id.btn_login);
        // Account 1002 gives a valid password but lacks the collect right, so the server refuses
        // it.
        waitForToast("该账号无收款权限，请联系管理员");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither refusal stores a token.
        assertEquals("", pref(Constants.token));
    }

    /** a merchant without extra pay types or goods: the log-in answer has no such arrays */
    @Test
    public void logInWithoutPayTypesOrGoods() throws Exception {
        // The seed file is read relative to the working directory and parsed, and the two arrays
        // are removed from it.
        File seedFile = new File("stubs/merchantapi/seed.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.remove("extraPayType");
        seed.remove("goods");
        // The trimmed seed is written under target, so the shared stub seed file stays unchanged.
        File bare = new File("target/bare-merchant/seed.json");
        bare.getParentFile().mkdirs();
        Files.write(bare.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running stub is stopped first; the new one, started from the bare seed, becomes the
        // app's proxy, so the logIn below reaches it.
        api.stop();
        api = new MerchantApi(bare);
        api.start();
        api.useAsProxy();

        logIn("1001", "abc123");
        // With the arrays absent from the answer, both preferences read as empty.
        assertEquals("", pref(Constants.extraPayType));
        assertEquals("", pref(Constants.goodsList));
    }
}
