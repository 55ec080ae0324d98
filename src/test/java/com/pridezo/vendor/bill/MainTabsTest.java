/*
 * Drives the main screen's three tabs by clicks and by onActivityResult intents. After each step
 * it checks which tab screen is attached and which tab is highlighted. The single test logs in
 * first, so the main screen starts with a stored session. assertShows waits for the expected
 * screen's marker view before checking, because a tab's content may not be attached the moment the
 * click returns.
 */
package com.pridezo.vendor.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Main screen tabs */
public class MainTabsTest extends JobTest {

    @Test
    public void tabsOpenTheirScreensAndResultsSwitchTabs() throws Exception {
        // The intent that logIn returns starts the main screen, which opens on the first tab.
        MainActivity main = start(MainActivity.class, logIn("1001", "abc123"));
        assertShows(main, 1, R.id.btn_create);

        click(main, R.id.tab2);
        assertShows(main, 2, R.id.manage_content);
        click(main, R.id.tab3);
        assertShows(main, 3, R.id.btn_quit);
        click(main, R.id.tab1);
        assertShows(main, 1, R.id.btn_create);

        // BillActivity's "manage" and "bill again" results
        main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("tag", 5));
        // A result tag of 5 switches to the second tab and a tag of 3 back to the first; the
        // request code is 0 in both.
        assertShows(main, 2, R.id.manage_content);
        main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("tag", 3));
        assertShows(main, 1, R.id.btn_create);

        // A single back press does not leave the screen; it only shows the press-again toast.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    /** the tab's screen is the one shown and only that tab is highlighted */
    private static void assertShows(MainActivity main, int tab, int viewId) throws Exception {
        // Each tab's screen is identified by one view that only it contains, so waiting for that
        // view lets the switch finish before the checks run.
        waitFor(() -> main.findViewById(viewId) != null);
        int[] screens = {R.id.btn_create, R.id.manage_content, R.id.btn_quit};
        int[] texts = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3};
        int[] images = {R.id.img_tab1, R.id.img_tab2, R.id.img_tab3};
        int[][] drawables = {{R.drawable.tab1, R.drawable.tab1_}, {R.drawable.tab2, R.drawable.tab2_},
                {R.drawable.tab3, R.drawable.tab3_}};
        // For tab 2, i=1 is the one that is on, so its text must be red and its image the
        // underscore drawable. Indexes 0 and 2 must have no screen attached, dark text and the
        // plain drawable.
        for (int i = 0; i < 3; i++) {
            boolean on = i + 1 == tab;
            if (!on) {
                // The shown tab's own screen is not asserted here, because the waitFor above
                // already proved it present.
                assertNull(main.findViewById(screens[i]));
            }
            assertEquals(main.getResources().getColor(on ? R.color.red : R.color.text_dark),
                    ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
            assertEquals(drawables[i][on ? 1 : 0],
                    shadowOf(((ImageView) main.findViewById(images[i])).getDrawable()).getCreatedFromResId());
        }
    }
}
