package com.pridezo.vendor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J9 version check and update */
public class UpgradeTest extends JobTest {

    @Test
    public void newerVersionAsksAndDontRemindKeepsQuiet() throws Exception {
        Constants.isShowCheck = 0;   // a fresh process
        start(LoginActivity.class);
        Dialog ask = waitForUpdateDialog();
        assertEquals("1.新增银联收款方式\n2.账单列表加载更快\n3.修复若干问题", text(ask, R.id.dialog_check_content));
        ask.findViewById(R.id.checkBox).performClick();
        assertTrue(ask.findViewById(R.id.dialog_check_cancel).performClick());
        assertFalse(ask.isShowing());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Dialog waitForUpdateDialog() throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_check_content) != null && (found[0] = d) != null;
        });
        return found[0];
    }
}
