/*
 * Covers the extra verification step that some accounts must pass after the password. It checks
 * the countdown on the get-code button, the resend once the countdown runs out, and logging in
 * with the code the stub sent. The static helpers read view text, advance the main looper, parse
 * the countdown and log in to an expected next screen. Other login tests reuse these helpers.
 */
package com.pridezo.vendor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.ui.login.ValidateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log-in check by SMS or voice code */
public class ValidateTest extends JobTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advancing the main looper by virtual seconds drives the countdown without any real waiting.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** the countdown's seconds left, read from "get code" */
    static int seconds(Activity activity) {
        // While counting, the button shows a number followed by the seconds suffix. Once the
        // countdown has run out it shows a label and parsing fails, so call this only while the
        // countdown runs.
        return Integer.parseInt(text(activity, R.id.tv_send).replace("秒", ""));
    }

    /** logs in on the login screen; returns the screen it opens */
    static Intent logInTo(Class<?> next, String account, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_account, account);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
        Intent started = waitForStarted(login);
        // The log-in must start exactly the expected screen, otherwise the assertion fails.
        assertEquals(next.getName(), started.getComponent().getClassName());
        return started;
    }

    /** the countdown runs out, then "get code" asks for a new code and counts down again */
    private static ValidateActivity checkScreen(String account, String password, String getCode)
            throws Exception {
        ValidateActivity check = start(ValidateActivity.class, logInTo(ValidateActivity.class, account, password));
        int left = seconds(check);
        // The countdown starts at 59 or more. Ten virtual seconds later it must be exactly 10
        // lower, for example 60 down to 50.
        assertTrue(left >= 59);
        idleFor(10);
        assertEquals(left - 10, seconds(check));
        // Fifty more seconds take a count of 60 down to 0 at the latest, so the label replaces the
        // number.
        idleFor(50);
        assertEquals(getCode, text(check, R.id.tv_send));
        click(check, R.id.tv_send);
        // The new countdown starts only after the resend request returns.
        waitFor(() -> text(check, R.id.tv_send).endsWith("秒"));
        assertTrue(seconds(check) >= 59);
        return check;
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        ValidateActivity check = checkScreen("1006", "sms67890", "获取验证码");
        assertEquals("为保障帐号安全，本次登录需验证，验证码已发送至138****1006", text(check, R.id.tv_intro));

        click(check, R.id.btn_login);
        // An empty code is refused before any request is made.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = api.merchant().sms.last("13800001006");
        // Choosing between 0000 and 1111 guarantees that the wrong code typed here differs from
        // the one actually sent.
        type(check, R.id.edt_code, code.equals("0000") ? "1111" : "0000");
        click(check, R.id.btn_login);
        waitForToast("验证码错误");
        type(check, R.id.edt_code, code);
        click(check, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(check).getComponent().getClassName());
        // the typed password is remembered, not its hash
        assertEquals("sms67890", text(start(LoginActivity.class), R.id.edt_password));
    }

    @Test
    public void voiceCodeWhenSwitchedOn() throws Exception {
        checkScreen("1003", "sms12345", "获取语音码");
    }
}
