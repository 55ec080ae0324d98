/*
 * Exercises the manage tab's bill list in Robolectric and holds the static helpers that
 * RefundListTest and SearchTest import. openManage logs in, switches to the second tab and calls
 * loaded, which moves the main looper past the delayed refresh and then polls until the pull view
 * has scrolled back to 0. rows, column and text render every adapter position afresh to read its
 * fields. tapRow, choose, drag and dragUntil act as the user's taps and swipes. Rows must be read
 * only after loaded, because before that the adapter may still be empty or hold the previous
 * filter's page.
 */
package com.pridezo.vendor.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.bill.BillActivity;
import com.pridezo.vendor.ui.manage.BillDetaiActivity;
import com.pridezo.vendor.views.pullrefresh.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/** Bill list; its static helpers serve the other manage tests */
public class BillListTest extends JobTest {

    /** logs in, opens the manage tab and waits for the done list's first load */
    static MainActivity openManage(String account, String password) throws Exception {
        MainActivity main = start(MainActivity.class, logIn(account, password));
        click(main, R.id.tab2);
        // Runs the main-looper work queued by the tab switch, so the manage views exist before
        // pull looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        loaded(pull(main));
        return main;
    }

    static PullToRefreshListView pull(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.pulltoFrefreshListView);
    }

    /** lets the 500 ms delayed refresh start, then waits until its answer hid the header again */
    static void loaded(PullToRefreshListView p) throws Exception {
        // Moves the paused main looper's clock forward by exactly 500 ms so the posted refresh
        // runs; a scroll back to 0 then shows the header was hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> p.getScrollY() == 0);
    }

    /** every row, as the list's adapter draws it */
    static List<View> rows(PullToRefreshListView p) {
        ListView lv = p.getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // A null convert view makes the adapter build a new row for each position, so these
            // are not the views on screen; read them, but changes to them never reach the list.
            rows.add(lv.getAdapter().getView(i, null, lv));
        }
        return rows;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** the given column of every row */
    static List<String> column(PullToRefreshListView p, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(p)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** taps row pos; returns what the activity started */
    static Intent tapRow(Activity a, PullToRefreshListView p, int pos) {
        ListView lv = p.getRefreshableView();
        // The row, position and id are all passed straight in, with id set to pos, so the listener
        // receives pos as the id whatever the adapter's own ids are.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        // getNextStartedActivity removes the intent it returns, so a second call without another
        // tap gives null, and callers that go on to getComponent would then throw.
        return shadowOf(a).getNextStartedActivity();
    }

    /** opens a filter label's panel and taps the choice named name; returns the choices offered */
    static List<String> choose(View root, int label, int panel, String name) {
        assertTrue(root.findViewById(label).performClick());
        ViewGroup choices = (ViewGroup) root.findViewById(panel);
        List<String> names = new ArrayList<>();
        View chosen = null;
        for (int i = 0; i < choices.getChildCount(); i++) {
            CharSequence text = ((TextView) choices.getChildAt(i)).getText();
            // Blank children stay out of the returned names, but the equality test below still
            // runs on them; if several children match, the last one is the one tapped.
            if (text.length() > 0) {
                names.add(text.toString());
            }
            if (text.toString().equals(name)) {
                chosen = choices.getChildAt(i);
            }
        }
        // If no child's text equals name, chosen is still null here and the test stops with a
        // NullPointerException.
        assertTrue(chosen.performClick());
        return names;
    }

    /** one finger drag from y to y on the view: DOWN, ten MOVEs, UP */
    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Every event shares down time t, x = 100 and meta state 0; only y and event time change.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Worked example for 250 to 50: move 1 is at y = 250 + (-200)·1/10 = 230 and time
            // t+10, and move 10 is at y = 50 and time t+100; UP follows at t+120.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** drags again and again (scrolling the list, then pulling past its end) until done holds */
    static void dragUntil(PullToRefreshListView p, float from, float to, Callable<Boolean> done) throws Exception {
        // done is checked before each drag, so no drag happens when it already holds; 30 drags is
        // the cap.
        for (int i = 0; i < 30 && !done.call(); i++) {
            drag(p, from, to);
            // Waits for the header or footer to spring back, so the next drag never starts during
            // a load.
            waitFor(() -> p.getScrollY() == 0);
        }
        assertTrue(done.call());
    }

    @Test
    public void rowsStateFilterPagingAndTaps() throws Exception {
        MainActivity main = openManage("1001", "abc123");
        PullToRefreshListView p = pull(main);
        ListView lv = p.getRefreshableView();
        // newest first: row 0 waits for the customer, row 8 is paid and partly refunded
        assertEquals(20, lv.getCount());
        // Each rows call renders the whole list again, so both rows come from the same fresh
        // render.
        View unpaid = rows(p).get(0), refunded = rows(p).get(8);
        assertEquals(Arrays.asList("...000000000025", "待付款", "120.00元", "张明", ""), Arrays.asList(text(unpaid, R.id.tv_no),
                text(unpaid, R.id.tv_state), text(unpaid, R.id.tv_totalFee), text(unpaid, R.id.tv_creater), text(unpaid, R.id.tv_tel)));
        assertEquals(Arrays.asList("...000000000005", "部分退款", "300.00元", "13912340005"), Arrays.asList(text(refunded, R.id.tv_no),
                text(refunded, R.id.tv_state), text(refunded, R.id.tv_totalFee), text(refunded, R.id.tv_tel)));
        assertEquals(View.GONE, unpaid.findViewById(R.id.refund_flag).getVisibility());
        assertEquals(View.VISIBLE, refunded.findViewById(R.id.refund_flag).getVisibility());

        // Row 0 is unpaid, so the tap opens BillActivity; paid row 1 opens the detail page with
        // its bill number.
        assertEquals(BillActivity.class.getName(), tapRow(main, p, 0).getComponent().getClassName());
        Intent detail = tapRow(main, p, 1);
        assertEquals(BillDetaiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("881001000000000001", detail.getStringExtra("billNo"));

        // 已付款: 24 paid bills, a page of 20; pulling up past the end appends the last 4
        choose(main.getWindow().getDecorView(), R.id.tv_status, R.id.lv_statuses, "已付款");
        loaded(p);
        assertEquals(20, lv.getCount());
        // Moving the finger from 250 up to 50 scrolls the list down, and once at the end it pulls
        // for the next page.
        dragUntil(p, 250, 50, () -> lv.getCount() > 20);
        assertEquals(24, lv.getCount());
        for (String state : column(p, R.id.tv_state)) {
            assertTrue(state, Arrays.asList("已付款", "部分退款", "已退款").contains(state));
        }
        // pulling down at the top starts again from the first page
        dragUntil(p, 50, 250, () -> lv.getCount() == 20);
        assertEquals("...000000000001", column(p, R.id.tv_no).get(0));
    }

    @Test
    public void ownerChoicesOnlyWithQueryOthers() throws Exception {
        MainActivity main = openManage("1001", "abc123");
        View root = main.getWindow().getDecorView();
        // The TreeSet sorts and removes duplicates, so a one-element list means every row of the
        // default view was created by 张明.
        assertEquals(Arrays.asList("张明"), new ArrayList<>(new TreeSet<>(column(pull(main), R.id.tv_creater))));
        assertEquals(Arrays.asList("我的账单", "全部账单"), choose(root, R.id.tv_belong, R.id.lv_belongs, "全部账单"));
        loaded(pull(main));
        assertTrue(column(pull(main), R.id.tv_creater).contains("刘洋"));

        // A fresh login as 1005 is offered only 我的账单, while 1001 above got both choices.
        main = openManage("1005", "mine1234");
        assertEquals(Arrays.asList("我的账单"), choose(main.getWindow().getDecorView(), R.id.tv_belong, R.id.lv_belongs, "我的账单"));
    }
}
