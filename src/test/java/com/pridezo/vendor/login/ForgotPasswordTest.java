/*
 * Follows the forgotten-password path from the login link. It requests a code for an account,
 * enters the code the stub server recorded, then sets and confirms a new password. That password
 * must then work for a log-in. The new-password screen is checked with FirstChangePasswordTest's
 * helpers.
 */
package com.pridezo.vendor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.ui.login.PasswordActivity1;
import com.pridezo.vendor.ui.login.PasswordActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password */
public class ForgotPasswordTest extends JobTest {

    @Test
    public void codeThenNewPasswordLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget);
        PasswordActivity1 p1 = start(PasswordActivity1.class, waitForStarted(login));
        click(p1, R.id.tv_send);
        assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
        type(p1, R.id.edt_account, "1001");
        click(p1, R.id.tv_send);
        // The intro appears only after the code request has succeeded, and the countdown then
        // starts at 59 or more.
        waitFor(() -> p1.findViewById(R.id.tv_intro).getVisibility() == View.VISIBLE);
        assertTrue(ValidateTest.seconds(p1) >= 59);

        // The stub server keeps the last code sent to each mobile number.
        String code = api.merchant().sms.last("13800001001");
        View next = p1.findViewById(R.id.btn_next);
        // The first three characters of the code are not enough to enable the next button.
        type(p1, R.id.edt_code, code.substring(0, 3));
        assertFalse(next.isClickable());
        type(p1, R.id.edt_code, code);
        assertTrue(next.isClickable());
        click(p1, R.id.btn_next);

        PasswordActivity2 p2 = start(PasswordActivity2.class, waitForStarted(p1));
        int[] ids = {R.id.edt_password1, R.id.edt_password2, R.id.btn_submit};
        FirstChangePasswordTest.refusals(p2, ids, "1001");
        FirstChangePasswordTest.save(p2, ids, "abc12345", "abc12345");
        waitForToast("密码重置成功，请使用新密码登录");
        assertTrue(p2.isFinishing());
        // A successful logIn with the new password proves that the reset reached the server.
        logIn("1001", "abc12345");
    }
}
