/*
 * Runs the search page from the manage tab, for bills and then for refunds, and checks how it
 * behaves when the network fails. search checks that the manage tab's button starts
 * SearchActivity, starts it with that intent, types the key and taps search. found waits for the
 * answer by polling the list's empty view, because the search page keeps the header hidden.
 * Whether bills or refunds are searched depends on the side selected on MainActivity before the
 * button is tapped.
 */
package com.pridezo.vendor.manage;

import static com.pridezo.vendor.manage.BillListTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.manage.BillDetaiActivity;
import com.pridezo.vendor.ui.manage.NewRefundDetailActivity;
import com.pridezo.vendor.ui.manage.SearchActivity;
import com.pridezo.vendor.views.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Search */
public class SearchTest extends JobTest {

    /** opens search from the manage tab's button and searches key (a customer's phone) */
    private SearchActivity search(MainActivity main, String key) throws Exception {
        click(main, R.id.imb_search);
        // The starting intent is checked and then launched by hand, because Robolectric only
        // records started activities.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = start(SearchActivity.class, intent);
        type(search, R.id.edit_search, key);
        click(search, R.id.img_search);
        return search;
    }

    /** the search hides the header, so it waits for the answer's empty view instead */
    private static void found(PullToRefreshListView p) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // scrollY would read 0 both before and after the load here, so the empty view being set is
        // the sign the answer was handled.
        waitFor(() -> p.getRefreshableView().getEmptyView() != null);
    }

    @Test
    public void billsByKeywordAndRefundsFromRefundSide() throws Exception {
        MainActivity main = openManage("1001", "abc123");
        // A key of a single space counts as no keyword; the toast is asserted at once, without
        // waiting.
        SearchActivity search = search(main, " ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        // Types into the same page again instead of opening a new search.
        type(search, R.id.edit_search, "13912340005");
        click(search, R.id.img_search);
        PullToRefreshListView p = pull(search);
        found(p);
        // Only bill ...000000000005 matches this customer's phone, the partly refunded row 8 of
        // BillListTest.
        assertEquals(Arrays.asList("...000000000005"), column(p, R.id.tv_no));
        Intent detail = tapRow(search, p, 0);
        assertEquals(BillDetaiActivity.class.getName(), detail.getComponent().getClassName());

        // from the refund side: the refunds of that customer's bill, by any operator
        click(main, R.id.tv_refund);
        shadowOf(Looper.getMainLooper()).idle();
        // A second SearchActivity is started; the first one is left as it is.
        p = pull(search = search(main, "13912340005"));
        found(p);
        assertEquals(Arrays.asList("50.00元", "30.00元"), column(p, R.id.tv_totalFee));
        // Tapping a refund row opens the refund detail page, not the bill detail page.
        assertEquals(NewRefundDetailActivity.class.getName(), tapRow(search, p, 1).getComponent().getClassName());
    }

    @Test
    public void failedSearchAndPageLetTheUserTryAgain() throws Exception {
        MainActivity main = openManage("1001", "abc123");
        SearchActivity search = search(main, "13912340005");
        PullToRefreshListView p = pull(search);
        found(p);
        // From here every request fails, which the app reports with the no_internet string.
        api.stop();
        String noNet = search.getString(R.string.no_internet);
        for (int i = 0; i < 2; i++) {
            // each tap searches again and says the network failed
            int shown = ShadowToast.shownToastCount();
            click(search, R.id.img_search);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        }
        // the failed next page hides its footer again
        int shown = ShadowToast.shownToastCount();
        // The upward drag pulls past the end for the next page, which fails.
        drag(p, 250, 50);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        // A scroll of 0 means the footer was hidden again after the failure.
        assertEquals(0, p.getScrollY());
    }
}
