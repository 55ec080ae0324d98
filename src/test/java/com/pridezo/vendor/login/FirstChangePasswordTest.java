/*
 * Covers the forced password change after a first log-in, and holds the helpers that
 * ForgotPasswordTest reuses. Both screens are driven by a triple of view ids: new password,
 * confirmation and save button. save asserts the button is clickable exactly when the two fields
 * match. refusals checks the toast for each rejected password. After a successful change, the new
 * password is the one the login screen remembers.
 */
package com.pridezo.vendor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.login.FirstChangePasswordActivity;
import com.pridezo.vendor.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** First log-in password change */
public class FirstChangePasswordTest extends JobTest {

    /** types the new password twice; the button is active only when they match, then is pressed */
    static void save(Activity a, int[] ids, String pass, String confirm) {
        type(a, ids[0], pass);
        type(a, ids[1], confirm);
        View button = a.findViewById(ids[2]);
        // Clickability is the gate: for abc1234x against abc1234y the button stays inert and
        // nothing is submitted.
        assertEquals(pass.equals(confirm), button.isClickable());
        if (button.isClickable()) {
            click(a, ids[2]);
        }
    }

    /** empty, same as the account and too simple are refused; mismatched leaves the button grey */
    static void refusals(Activity a, int[] ids, String account) {
        // Before anything has been typed, the button is inert.
        assertFalse(a.findViewById(ids[2]).isClickable());
        String[][] cases = {{"", "新密码不能为空"}, {account, "密码不能和登录名相同"},
                {"abcdef", a.getString(R.string.password_too_simple)}};
        for (String[] c : cases) {
            // Each case types the same text twice, so the button is live and the toast comes from
            // the screen's own password rules, not from the match check.
            save(a, ids, c[0], c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A mismatch ends the sequence; save asserts the button is inert and skips the click, so
        // no toast is expected.
        save(a, ids, "abc1234x", "abc1234y");
    }

    @Test
    public void newPasswordLogsInNowAndNextTime() throws Exception {
        // Logging in as 1004 leads to the change screen instead of the main screen.
        FirstChangePasswordActivity first = start(FirstChangePasswordActivity.class,
                ValidateTest.logInTo(FirstChangePasswordActivity.class, "1004", "first123"));
        int[] ids = {R.id.edt_newPass, R.id.edt_newPassConfirm, R.id.btn_save};
        // The account number itself is one of the refused passwords.
        refusals(first, ids, "1004");
        save(first, ids, "new1234a", "new1234a");
        assertEquals(MainActivity.class.getName(), waitForStarted(first).getComponent().getClassName());

        // next time the remembered account and password log in
        LoginActivity login = start(LoginActivity.class);
        // The remembered password is the new one, not the first123 used to log in.
        assertEquals("1004", ValidateTest.text(login, R.id.edt_account));
        assertEquals("new1234a", ValidateTest.text(login, R.id.edt_password));
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
