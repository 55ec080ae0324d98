/*
 * Opens the About page from the personal tab and checks its loaded text and image, then the rating
 * row. The rating row is tried twice: first with no activity able to handle a market link, which
 * gives a toast, and then with one registered, which lets the market intent start.
 */
package com.pridezo.vendor.personal;

import static com.pridezo.vendor.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.personal.AboutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** About */
public class AboutTest extends JobTest {

    @Test
    public void textImageAndRate() throws Exception {
        MainActivity main = start(MainActivity.class, logIn("1001", "abc123"));
        click(main, R.id.tab3);
        // The personal tab's rows appear only after tab3 is opened, so the test waits for
        // rv_about.
        waitFor(() -> main.findViewById(R.id.rv_about) != null);
        click(main, R.id.rv_about);
        AboutActivity about = start(AboutActivity.class, waitForStarted(main));
        // The content text arrives after the page opens, so the test polls until it is not empty.
        waitFor(() -> !text(about, R.id.tv_content).isEmpty());
        assertTrue(text(about, R.id.tv_content).startsWith("示例加油站收银台：为加油站员工提供开单"));
        ImageView image = (ImageView) about.findViewById(R.id.img_about);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The decoded bitmap must be 120 pixels wide.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // With activity checking on, Robolectric makes startActivity throw
        // ActivityNotFoundException for any intent that no activity resolves.
        shadowOf(about.getApplication()).checkActivities(true);   // no market installed
        click(about, R.id.rv_score);
        assertEquals("您手机中可能没有安装应用市场", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pridezo.vendor"));
        // Once a ResolveInfo is registered for the market link, the same tap starts an activity
        // whose data must equal that link.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        click(about, R.id.rv_score);
        assertEquals(market.getData(), waitForStarted(about).getData());
    }
}
