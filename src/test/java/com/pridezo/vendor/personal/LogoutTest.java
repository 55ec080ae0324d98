/*
 * Logs out from the personal tab and checks what stays on the device: the stored token is cleared,
 * the login page keeps the account but not the password, and putting the old token back gets a
 * toast saying the login has expired.
 */
package com.pridezo.vendor.personal;

import static com.pridezo.vendor.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;

import org.junit.Test;

/** Log out */
public class LogoutTest extends JobTest {

    @Test
    public void quitEndsTheSessionAndForgetsThePassword() throws Exception {
        MainActivity main = start(MainActivity.class, logIn("1001", "abc123"));
        // The token is saved before quitting so it can be put back later.
        String token = (String) SharedUtil.getSP(main, Constants.token, "");
        click(main, R.id.tab3);
        // The cash total contains a decimal point only once the totals have loaded.
        waitFor(() -> main.findViewById(R.id.tv_billCashSum) != null && text(main, R.id.tv_billCashSum).contains("."));
        click(main, R.id.btn_quit);
        Intent next = waitForStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logging out sets the stored token to an empty string.
        assertEquals("", SharedUtil.getSP(main, Constants.token, ""));

        LoginActivity login = start(LoginActivity.class, next);
        // The login page keeps the account number and leaves the password empty.
        assertEquals("1001", text(login, R.id.edt_account));
        assertEquals("", text(login, R.id.edt_password));

        // the old token, were it still stored, is refused
        SharedUtil.putSP(main, Constants.token, token);
        MainActivity again = start(MainActivity.class);
        click(again, R.id.tab3);
        waitForToast("登录已失效，请重新登录");
    }
}
