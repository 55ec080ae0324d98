/*
 * Opens the newest refund record of the online bill from the refund form and checks the detail
 * screen that the tap leads to. It then checks that the original bill's block starts hidden and
 * that tapping its header shows it and hides it again in turn.
 */
package com.pridezo.vendor.refund;

import static com.pridezo.vendor.refund.NewRefundTest.ONLINE_BILL;
import static com.pridezo.vendor.refund.NewRefundTest.openRefund;
import static com.pridezo.vendor.refund.NewRefundTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.manage.NewRefundActivity;
import com.pridezo.vendor.ui.manage.NewRefundDetailActivity;

import org.junit.Test;

/** Refund detail */
public class RefundDetailTest extends JobTest {

    @Test
    public void showsRefundAndFoldsOriginalBill() throws Exception {
        logIn("1001", "abc123");
        NewRefundActivity form = openRefund(ONLINE_BILL);
        View row = ((LinearLayout) form.findViewById(R.id.lvRecordContainer)).getChildAt(0);
        // performClick returns true only when the row has a click listener, so this also checks
        // that the row responds to a tap.
        assertTrue(row.performClick());
        Intent next = waitForStarted(form);
        assertEquals(NewRefundDetailActivity.class.getName(), next.getComponent().getClassName());
        NewRefundDetailActivity detail = start(NewRefundDetailActivity.class, next);
        waitFor(() -> detail.findViewById(R.id.svDetailContent).isShown());

        // The row's tag holds the refund number that the detail shows.
        assertEquals(row.getTag(), text(detail, R.id.refundBillNo));
        assertEquals("50.00", text(detail, R.id.refundTotalMoney));
        // The actual money and the deducted bonus add up to the refund total: 46.67 + 3.33 =
        // 50.00.
        assertEquals("46.67元", text(detail, R.id.refundActualMoney));
        assertEquals("3.33元", text(detail, R.id.refundDeductBonus));
        assertEquals("退款成功", text(detail, R.id.refundStateText));
        assertEquals("张明", text(detail, R.id.refundCreateUser));
        assertEquals("顾客退洗车", text(detail, R.id.refundComment));
        assertEquals("13912340005", text(detail, R.id.refundMemberMobile));
        assertEquals(ONLINE_BILL, text(detail, R.id.billNo));
        assertEquals("300.00元", text(detail, R.id.billTotalMoney));
        assertEquals("40.00元", text(detail, R.id.nonOilMoney));

        View original = detail.findViewById(R.id.lvOriginalInformation);
        // The block is GONE rather than just invisible, so it takes no room until it is opened.
        assertEquals(View.GONE, original.getVisibility());
        click(detail, R.id.rvOriginal);
        assertTrue(original.isShown());
        // A second click folds the block again, so the header toggles rather than only opening it.
        click(detail, R.id.rvOriginal);
        assertEquals(View.GONE, original.getVisibility());
    }
}
