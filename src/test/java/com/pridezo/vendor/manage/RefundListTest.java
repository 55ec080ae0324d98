/*
 * Covers the refund side of the manage tab using BillListTest's static helpers. After the tab
 * switch it takes the second child of manage_content and waits for its default load. It then
 * switches the time filter to 近30天 and checks the reloaded rows and the detail page that a tapped
 * row opens.
 */
package com.pridezo.vendor.manage;

import static com.pridezo.vendor.manage.BillListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.manage.NewRefundDetailActivity;
import com.pridezo.vendor.views.pullrefresh.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;

/** Refund list */
public class RefundListTest extends JobTest {

    @Test
    public void timeFilterReloadsAndRowOpensDetail() throws Exception {
        MainActivity main = openManage("1001", "abc123");
        click(main, R.id.tv_refund);
        // Runs the work queued by the tab switch before the refund list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // the refund side is the second list in manage_content
        View root = ((ViewGroup) main.findViewById(R.id.manage_content)).getChildAt(1);
        PullToRefreshListView p = (PullToRefreshListView) root.findViewById(R.id.pulltoFrefreshListView);
        loaded(p);
        // 今日: the operator's own refunds of today, not the one of four days ago
        assertFalse(column(p, R.id.tv_totalFee).contains("20.00元"));

        choose(root, R.id.tv_status, R.id.lv_statuses, "近30天");
        loaded(p);
        // The order is asserted exactly, so a change in the server's or adapter's sorting fails
        // here.
        assertEquals(Arrays.asList("50.00元", "100.00元", "20.00元"), column(p, R.id.tv_totalFee));
        assertEquals(Arrays.asList("退款成功", "退款成功", "退款成功"), column(p, R.id.tv_state));

        Intent detail = tapRow(main, p, 2);
        assertEquals(NewRefundDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row shows "..." followed by the bill number from its ninth character on, so the
        // string compare ties the intent to row 2.
        assertEquals(text(rows(p).get(2), R.id.tv_no), "..." + detail.getStringExtra("billNo").substring(8));
    }
}
