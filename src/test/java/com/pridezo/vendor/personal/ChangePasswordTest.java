/*
 * Walks the change-password form from the personal tab through each local check and the server's
 * answers, then logs in with the new password. save fills the three fields and taps save only when
 * the button is enabled, returning the latest toast. Checks that fail on the device show their
 * toast at once; the wrong old password and the successful change need waitForToast because their
 * toasts come from the server.
 */
package com.pridezo.vendor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.personal.ChagePasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password */
public class ChangePasswordTest extends JobTest {

    @Test
    public void checksThenServerChangesItAndTheNewOneLogsIn() throws Exception {
        MainActivity main = start(MainActivity.class, logIn("1001", "abc123"));
        click(main, R.id.tab3);
        waitFor(() -> main.findViewById(R.id.rv_password) != null);
        click(main, R.id.rv_password);
        Intent next = waitForStarted(main);
        assertEquals(ChagePasswordActivity.class.getName(), next.getComponent().getClassName());
        ChagePasswordActivity page = start(ChagePasswordActivity.class, next);

        // Save is disabled until the form is filled.
        assertFalse(page.findViewById(R.id.btn_save).isClickable());
        save(page, "", "abc12345", "abc1234");   // save stays grey until both match
        assertFalse(page.findViewById(R.id.btn_save).isClickable());
        // With new and confirm matching, save is enabled and the empty old password is the first
        // problem reported.
        assertEquals("请输入旧密码", save(page, "", "abc12345", "abc12345"));
        assertEquals("请输入新密码", save(page, "abc123", "", ""));
        assertEquals("密码不能和登录名相同", save(page, "abc123", "1001", "1001"));
        assertEquals("密码过于简单，请重新设置", save(page, "abc123", "123456", "123456"));
        // Clears the recorded toasts so the waits below can only see toasts shown after this
        // point.
        ShadowToast.reset();
        // A wrong old password passes every local check and is rejected by the server.
        save(page, "wrong1", "abc12345", "abc12345");
        waitForToast("原密码错误");
        save(page, "abc123", "abc12345", "abc12345");
        waitForToast("密码修改成功");
        // A successful change closes the page.
        assertTrue(page.isFinishing());

        // The new password is used to log in again.
        logIn("1001", "abc12345");
    }

    /** fills the form, taps save when it is enabled; the toast shown at once */
    private static String save(ChagePasswordActivity page, String old, String pass, String confirm) {
        type(page, R.id.edt_old, old);
        type(page, R.id.edt_new, pass);
        type(page, R.id.edt_confirm, confirm);
        // When save is disabled no tap happens, and the returned toast is whatever was shown last,
        // possibly by an earlier call.
        if (page.findViewById(R.id.btn_save).isClickable()) {
            click(page, R.id.btn_save);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
