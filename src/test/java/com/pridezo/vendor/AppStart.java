/*
 * Runs the app's launch path against a local MerchantApi set as the proxy, then captures the
 * screen it ends on. The test resolves the launcher intent and creates that activity with launch.
 * It then advances the main clock so the welcome screen starts its successor, and launches that
 * one too. Next it prints the visible texts of that screen and of any dialog over it, and renders
 * its window to a PNG. Because launch waits until the shared Volley queue is empty, the printed
 * texts include what the API answered.
 */
package com.pridezo.vendor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pridezo.vendor.volley.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import merchantapi.MerchantApi;

/**
 * The start (README): the stand-in, then the launcher as the host starts it; after the welcome it
 * prints the screen's texts and writes target/start-screen.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MerchantApi api = new MerchantApi();
        api.start();
        api.useAsProxy();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.pridezo.vendor");
            Activity welcome = launch(launch);
            // Moves the main looper's clock 1.2 s ahead, so tasks the welcome screen posted with a
            // delay of up to that long run; the next line needs the activity it started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            Activity screen = launch(shadowOf(welcome).getNextStartedActivity());

            View decor = screen.getWindow().getDecorView();
            System.out.println("== " + screen.getClass().getSimpleName());
            print(decor);
            // Only the latest dialog is checked, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog over it");
                print(dialog.getWindow().getDecorView());
            }
            // 1080 by 1920 px is the configured 360 by 640 dp at the xxhdpi density of 3, so the
            // picture matches the emulated screen.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory.
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + png.getAbsolutePath());
        } finally {
            // Stopping in finally shuts the server down even when launching or drawing fails.
            api.stop();
        }
    }

    /** starts the intent's activity and waits (at most 10 s) until its requests have answered */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        // The component the package manager resolved names the activity class to build.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        // setup drives create, start and resume, so requests sent in those callbacks are already
        // queued before the wait below.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The queue is read by reflection because RequestManager's getter is private; it is the
        // queue the app's requests were added to.
        Field field = RequestManager.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        final int[] open = new int[1];
        long end = System.currentTimeMillis() + 10000;
        do {
            // Each round first delivers the answers Volley posted to the main looper, which may
            // queue follow-up requests, then sleeps so the network threads can move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // The count is reset every round. open[0]++ < 0 compares the old value, which is never
            // negative, so the filter always answers false; with two requests pending, the count
            // ends at 2.
            open[0] = 0;
            // counts the requests still on the queue; cancels none
            queue.cancelAll(request -> open[0]++ < 0);
        } while (open[0] > 0 && System.currentTimeMillis() < end);
        return activity;
    }

    /** the texts of the shown text views (EditText and Button are TextViews) */
    private static void print(View view) {
        // GONE or INVISIBLE views and everything under them are skipped, so only what a user could
        // see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty field prints its hint in parentheses; an empty field without a hint prints
            // nothing after the colon.
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
