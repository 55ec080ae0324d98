/*
 * Tests the update check both when the app starts and from the personal tab's check row.
 * Constants.isShowCheck decides whether the start check runs. Dialogs are found among all dialogs
 * shown during the test by their dialog_check_content view. The download is followed through
 * notification 18, whose content intent points at the update file and whose text must match its
 * progress bar. Both tests end with the file deleted and no installer started.
 */
package com.pridezo.vendor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Version check and update */
public class UpgradeTest extends JobTest {

    @Test
    public void newerVersionAsksAndDontRemindKeepsQuiet() throws Exception {
        // isShowCheck is a static field and keeps its value between tests in the same JVM, so each
        // test sets it.
        Constants.isShowCheck = 0;   // a fresh process
        start(LoginActivity.class);
        // Shown dialogs are counted over the whole test, so the n-th one is the one to wait for.
        Dialog ask = waitForUpdateDialog(1);
        assertEquals("1.新增银联收款方式\n2.账单列表加载更快\n3.修复若干问题", text(ask, R.id.dialog_check_content));
        // Ticking the checkbox before cancelling stores version code 11 under versionCode.
        ask.findViewById(R.id.checkBox).performClick();
        assertTrue(ask.findViewById(R.id.dialog_check_cancel).performClick());
        assertFalse(ask.isShowing());
        assertEquals(11, SharedUtil.getSP(ask.getContext(), Constants.versionCode, 0));

        Constants.isShowCheck = 0;   // the next start: the stored version stays quiet
        logIn("1001", "abc123");
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 1, so no new dialog was shown for the stored version.
        assertEquals(1, updateDialogs().size());

        api.publishVersion("1.1.0", 11, 11, "必须升级");   // forced: asked again, no way to refuse
        Constants.isShowCheck = 0;
        MainActivity main = start(MainActivity.class);
        Dialog forced = waitForUpdateDialog(2);
        assertEquals("必须升级", text(forced, R.id.dialog_check_content));
        forced.findViewById(R.id.dialog_check_cancel).performClick();
        // Cancel leaves the forced dialog open.
        assertTrue(forced.isShowing());

        // the download reports its progress; the unsigned file is deleted, nothing installs
        assertTrue(forced.findViewById(R.id.dialog_check_confirm).performClick());
        // The notification's file is in the app's own files folder.
        assertEquals(Uri.fromFile(updateFile()), notifiedFile(main));   // kept where no other app writes
        waitFor(() -> notificationText(main).startsWith("已下载"));
        waitFor(() -> !updateFile().exists());
        shadowOf(Looper.getMainLooper()).idle();
        // No installer activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void personalCheckSaysLatestOrDownloadsAndDropsUnsignedFile() throws Exception {
        // With isShowCheck set to 1, the start check is skipped, so only the row's check shows
        // dialogs.
        Constants.isShowCheck = 1;   // the start check is done
        MainActivity main = start(MainActivity.class, logIn("1001", "abc123"));
        click(main, R.id.tab3);
        waitFor(() -> main.findViewById(R.id.rv_check) != null);
        // With version code 10 published, the check finds nothing newer.
        api.publishVersion("1.0.0", 10, 5, "当前版本");
        click(main, R.id.rv_check);
        waitForToast("已经是最新版本");

        api.publishVersion("1.2.0", 12, 5, "新版本");
        click(main, R.id.rv_check);
        Dialog ask = waitForUpdateDialog(1);
        assertEquals("新版本", text(ask, R.id.dialog_check_content));
        assertTrue(ask.findViewById(R.id.dialog_check_confirm).performClick());
        assertFalse(ask.isShowing());
        assertEquals(Uri.fromFile(updateFile()), notifiedFile(main));
        // This sleeps on the test thread without running the main looper, so the file can be seen
        // before the check that deletes it runs; 1000 tries of 10 ms cap the wait at about 10
        // seconds.
        for (int i = 0; i < 1000 && !updateFile().exists(); i++) {
            Thread.sleep(10);   // the download lands there; the check that drops it waits for the main looper
        }
        assertTrue(updateFile().exists());
        waitForToast("下载完毕");
        assertEquals("已下载100%", notificationText(main));
        // By the time of the 下载完毕 toast, the looper has run and the file is gone.
        assertFalse(updateFile().exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** the update file, in the app's own folder */
    private static File updateFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "UpdateAndroid.apk");
    }

    /** the file that the download notification hands to the installer */
    private static Uri notifiedFile(Activity a) {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // contentIntent is a PendingIntent; its saved intent's data is the file given to the
        // installer.
        return shadowOf(shadowOf(nm).getNotification(18).contentIntent).getSavedIntent().getData();
    }

    /** the download notification's text; its progress bar must agree */
    private static String notificationText(Activity a) {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(18);
        // The RemoteViews are inflated into a FrameLayout so the notification's text and progress
        // bar can be read.
        View v = n.contentView.apply(a, new FrameLayout(a));
        String text = ((TextView) v.findViewById(R.id.notification_text)).getText().toString();
        int progress = ((ProgressBar) v.findViewById(R.id.notification_progressbar)).getProgress();
        // Progress 0 must read 正在下载; otherwise, for example, 37 must read 已下载37% and 100 must read
        // 已下载100%.
        assertEquals(progress == 0 ? "正在下载" : "已下载" + progress + "%", text);
        return text;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<Dialog> updateDialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only update dialogs have dialog_check_content, so other dialogs are skipped.
            if (d.findViewById(R.id.dialog_check_content) != null) {
                list.add(d);
            }
        }
        return list;
    }

    /** waits for the n-th update dialog this test shows */
    private static Dialog waitForUpdateDialog(int n) throws Exception {
        waitFor(() -> updateDialogs().size() >= n);
        // n counts from 1, so the n-th update dialog is at index n - 1.
        Dialog d = updateDialogs().get(n - 1);
        assertTrue(d.isShowing());
        return d;
    }
}
