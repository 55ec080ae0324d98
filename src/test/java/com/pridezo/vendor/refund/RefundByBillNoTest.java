/*
 * Starts the refund form and the refund detail straight from a number put in the intent, without
 * going through the bill detail screen. The test refunds 15 of a 150.00 bill, then finds the new
 * refund's number in NewRefundActivity's record list and checks that refund's detail. It then
 * opens an older refund of the online bill to compare who made the refund with who wrote the bill.
 */
package com.pridezo.vendor.refund;

import static com.pridezo.vendor.refund.NewRefundTest.ONLINE_BILL;
import static com.pridezo.vendor.refund.NewRefundTest.openRefund;
import static com.pridezo.vendor.refund.NewRefundTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.manage.RefundActivity;
import com.pridezo.vendor.ui.manage.RefundDetailActivity;
import com.pridezo.vendor.ui.manage.RefundDoneActivity;

import org.junit.Test;

/** Refund form and refund detail started by bill number */
public class RefundByBillNoTest extends JobTest {

    static final String BILL = "881001000000000002";

    /** the refund bill number of the index-th refund record (newest first) of billNo */
    private static String refundNo(String billNo, int index) throws Exception {
        // Opens the whole refund form only to read its record list. Records sit at even positions
        // of the container, each tagged with its refund number, so index 0 is child 0 and index 1
        // is child 2.
        return (String) ((LinearLayout) openRefund(billNo).findViewById(R.id.lvRecordContainer))
                .getChildAt(index * 2).getTag();
    }

    private static RefundDetailActivity detail(String refundNo) throws Exception {
        // The refund number goes under the same billNo key the bill screens use.
        RefundDetailActivity a = start(RefundDetailActivity.class, new Intent().putExtra("billNo", refundNo));
        // Waiting on sv_content, rather than on one field, means every field below is read only
        // after the detail is shown.
        waitFor(() -> a.findViewById(R.id.sv_content).isShown());
        return a;
    }

    @Test
    public void refundsByBillNoAndShowsTheRefund() throws Exception {
        logIn("1001", "abc123");
        RefundActivity form = start(RefundActivity.class, new Intent().putExtra("billNo", BILL));
        // The form loads the bill itself. The bill number appearing is taken as the sign that the
        // other header fields are filled.
        waitFor(() -> BILL.equals(text(form, R.id.tv_billNo)));
        assertEquals("150.00元", text(form, R.id.tv_billTotalMoney));
        assertEquals("支付宝支付", text(form, R.id.tv_payTypeName));
        assertEquals("13912340002", text(form, R.id.tv_tel));
        type(form, R.id.edt_total, "15");
        click(form, R.id.tv_send);
        waitFor(() -> form.findViewById(R.id.tv_intro).isShown());
        // Same steps as NewRefundTest's askCode: the code is read only after the intro shows that
        // it was sent.
        type(form, R.id.edt_code, api.merchant().sms.last("refund:" + BILL));
        click(form, R.id.btn_submit);
        Intent done = waitForStarted(form);
        assertEquals(RefundDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("15.00元", text(start(RefundDoneActivity.class, done), R.id.refundBillTotalMoney));

        // The refund just made is the newest one, so it is record 0 of this bill.
        String no = refundNo(BILL, 0);
        RefundDetailActivity d = detail(no);
        assertEquals(no, text(d, R.id.tv_billNo));
        assertEquals("15.00", text(d, R.id.tv_refundBillTotalMoney));
        assertEquals("0.75元", text(d, R.id.tv_refundGainedBonus));
        assertEquals("退款成功", text(d, R.id.tv_refundStatusText));
        assertEquals("支付宝退款", text(d, R.id.tv_refundType));
        assertEquals(BILL, text(d, R.id.tv_billNO));
        assertEquals("150.00元", text(d, R.id.tv_billTotalMoney));
        assertEquals("张明", text(d, R.id.tv_createUser));

        // 退款人 is who made the refund, 开单人 who wrote the bill
        d = detail(refundNo(ONLINE_BILL, 1));
        // Record 1 of the online bill is its second newest refund. It was already there before
        // this test, since this test refunds only BILL.
        assertEquals("王芳", text(d, R.id.tv_createUser));
        assertEquals("张明", text(d, R.id.tv_preCreater));
    }
}
