/*
 * Gives every job test a fresh MerchantApi set as the proxy, plus helpers that act like a user and
 * then wait. Volley answers by posting to the main looper from its own threads, so each wait
 * alternates between idling that looper and sleeping until a condition holds. logIn chains start,
 * type, click and waitForStarted into a full log-in through the real screen.
 */
package com.pridezo.vendor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import merchantapi.MerchantApi;

/**
 * Base of the job tests: a fresh merchant API stand-in per test, set as this JVM's proxy, and the
 * polling a user's wait needs while Volley answers on its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected MerchantApi api;

    @Before
    public void startApi() throws Exception {
        // A new instance per test, so nothing a test stored on it reaches the next one.
        api = new MerchantApi();
        api.start();
        api.useAsProxy();
    }

    @After
    public void stopApi() {
        // Stopped before the check so the record of calls is complete. A path starting with v2/
        // that went in plain HTTP fails the test even when the test body passed.
        api.stop();
        // the app's API calls carry accounts, passwords, codes and tokens: none may go in plain HTTP
        for (String path : api.plainCalls()) {
            assertFalse(path + " went in plain HTTP", path.startsWith("v2/"));
        }
    }

    /** idles the main looper until the condition holds, at most 10 s */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check runs after idling, so a result already posted to the looper counts in this
            // round; Boolean.TRUE.equals treats a null result as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The timeout fails only after a check, so a condition that turns true in the last
            // round still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** waits until the latest toast reads text */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** waits for the next activity the given one starts */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity hands out each intent only once, so the lambda keeps it in the
        // array for the return.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
    }

    /** logs in through the login screen, as a user does; returns the started main screen intent */
    protected static Intent logIn(String account, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_account, account);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
        // Waits on the login screen itself, because it is the one that starts the next activity.
        Intent next = waitForStarted(login);
        assertTrue(next.getComponent().getClassName(),
                next.getComponent().getClassName().equals(MainActivity.class.getName()));
        return next;
    }
}
