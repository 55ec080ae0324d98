/*
 * Checks that the hotline can be called from two places: the call dialog on the login screen and
 * the phone row on the about screen. Both must start the same ACTION_CALL intent.
 */
package com.pridezo.vendor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.ui.personal.AboutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Call the hotline */
public class HotlineTest extends JobTest {

    /**
     * Both entry points must produce the same call intent, so this one check serves both.
     */
    private static void assertCall(Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:4008201234", intent.getDataString());
    }

    @Test
    public void loginDialogAndAboutRowCallTheHotline() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_tell);
        Dialog[] call = new Dialog[1];
        // The dialog is picked out from all shown dialogs by its number view, since other dialogs
        // may also be showing. The one-element array lets the lambda hand back the match.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.tel) != null) {
                    call[0] = d;
                }
            }
            return call[0] != null;
        });
        assertEquals("4008201234", ((TextView) call[0].findViewById(R.id.tel)).getText().toString());
        // performClick returns true only when a click listener was attached and ran.
        assertTrue(call[0].findViewById(R.id.dialog_call).performClick());
        assertCall(waitForStarted(login));

        // The about screen is opened after a log-in, so a session exists when it starts.
        logIn("1001", "abc123");
        AboutActivity about = start(AboutActivity.class);
        click(about, R.id.rv_tel);
        assertCall(waitForStarted(about));
    }
}
