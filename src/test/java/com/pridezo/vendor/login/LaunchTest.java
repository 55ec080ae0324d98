/*
 * Checks the splash screen. It records each launch with the stub server, waits, then opens the
 * login screen when there is no stored token, or the main screen when there is one. The main
 * looper is advanced by hand, so the delay is measured in virtual time.
 */
package com.pridezo.vendor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.login.LoadingActivity;
import com.pridezo.vendor.ui.login.LoginActivity;

import org.junit.Test;

import java.time.Duration;

/** Launch */
public class LaunchTest extends JobTest {

    @Test
    public void withoutTokenWelcomeThenLoginScreen() throws Exception {
        LoadingActivity loading = start(LoadingActivity.class);
        // Exactly one launch record is expected for one start.
        waitFor(() -> api.launchRecords().size() == 1);
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
        // 1200 ms of virtual time covers the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class, next);
        assertNotNull(login.findViewById(R.id.edt_account));
        assertNotNull(login.findViewById(R.id.edt_password));
    }

    /** a stored token: the launch is recorded for its operator and the main screen opens */
    @Test
    public void withTokenMainScreen() throws Exception {
        logIn("1001", "abc123");
        LoadingActivity loading = start(LoadingActivity.class);
        waitFor(() -> api.launchRecords().size() == 1);
        // The launch record carries the number of the operator who is logged in.
        assertEquals("1001", api.launchRecords().get(0).get("operatorNo"));
        // These two waits pin the delay down: nothing has started after 1100 ms, and the main
        // screen has started by 1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
