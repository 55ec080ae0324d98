/*
 * Drives a bill's refund through the screens: openRefund goes from the bill detail to the refund
 * form, askCode types an amount and the texted code, and refund submits and opens the done screen
 * the form hands over to. The tests refund a cash bill and an online bill and read back the online
 * bill's refundable money and record list, check how the amount field trims what is typed, and
 * check the refusals a form gives before a refund goes through. The bill numbers and the
 * openRefund and text helpers are also used by the other refund tests.
 */
package com.pridezo.vendor.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.manage.BillDetaiActivity;
import com.pridezo.vendor.ui.manage.NewRefundActivity;
import com.pridezo.vendor.ui.manage.RefundDoneActivity;

import org.junit.Test;

/** Refund a bill */
public class NewRefundTest extends JobTest {

    /**
     * ONLINE_BILL starts with 220.00 refundable. The first test lowers that to 199.50, yet
     * refusals still expects 220.00, so the bill data must be back at its starting state for each
     * test.
     */
    static final String CASH_BILL = "881001000000000003", ONLINE_BILL = "881001000000000005";

    /** the bill's detail, its 退款 button, then the refund form it opens */
    static NewRefundActivity openRefund(String billNo) throws Exception {
        BillDetaiActivity detail = start(BillDetaiActivity.class, new Intent().putExtra("billNo", billNo));
        // The click waits until the right button shows the refund label, not just until the view
        // exists, so it is made only once the button has been set up.
        waitFor(() -> "退款".contentEquals(((Button) detail.findViewById(R.id.btnRight)).getText()));
        click(detail, R.id.btnRight);
        // The click does not open the form by itself. The test takes the intent the detail
        // started, checks its target and starts that activity with it, so the extras the detail
        // put in reach the form.
        Intent next = waitForStarted(detail);
        assertEquals(NewRefundActivity.class.getName(), next.getComponent().getClassName());
        return start(NewRefundActivity.class, next);
    }

    static String text(Activity a, int id) {
        // Throws if the id is not in the activity's layout, since findViewById then gives null.
        // Checks that a view is absent call findViewById directly instead.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** types an amount, asks for the code, types the code the customer got */
    private void askCode(Activity form, String billNo, String amount) throws Exception {
        type(form, R.id.edt_total, amount);
        click(form, R.id.tv_send);
        // The intro line shows only once the code request has been accepted, so this is the sign
        // that a code was sent. The refusals test relies on it staying hidden after a refused
        // request.
        waitFor(() -> form.findViewById(R.id.tv_intro).isShown());
        // Reads the last code recorded under "refund:" plus the bill number. A code must have been
        // sent before this line runs, which the wait above ensures.
        type(form, R.id.edt_code, api.merchant().sms.last("refund:" + billNo));
    }

    private Activity refund(String billNo, String amount, String comment) throws Exception {
        NewRefundActivity form = openRefund(billNo);
        askCode(form, billNo, amount);
        type(form, R.id.edt_comment, comment);
        click(form, R.id.btn_submit);
        Intent done = waitForStarted(form);
        // The form closes itself as it starts the done screen.
        assertTrue(form.isFinishing());
        return start(RefundDoneActivity.class, done);
    }

    @Test
    public void refundsCashAndOnlineBills() throws Exception {
        logIn("1001", "abc123");
        // An empty comment is accepted.
        Activity cash = refund(CASH_BILL, "30", "");
        assertEquals("30.00", text(cash, R.id.totalFee));
        assertEquals("30.00元", text(cash, R.id.refundBillTotalMoney));
        // A cash refund's done screen has no message view at all, and an online one has no
        // totalFee view. A null here means the view is absent from the layout, not that the field
        // is empty.
        assertNull(cash.findViewById(R.id.tv_refund_message));

        NewRefundActivity form = openRefund(ONLINE_BILL);
        assertEquals("220.00", text(form, R.id.tvRefundableMoney));
        // Each refund record adds two children to this container: 3 children before the refund
        // below and 5 after it. RefundByBillNoTest reads records only at even positions.
        assertEquals(3, ((LinearLayout) form.findViewById(R.id.lvRecordContainer)).getChildCount());
        // 20.5 is shown as 20.50元 and takes the refundable money from 220.00 to 199.50.
        Activity online = refund(ONLINE_BILL, "20.5", "退洗车");
        assertEquals("退洗车", text(online, R.id.tv_refund_message));
        assertEquals("20.50元", text(online, R.id.refundBillTotalMoney));
        assertNull(online.findViewById(R.id.totalFee));

        form = openRefund(ONLINE_BILL);
        assertEquals("199.50", text(form, R.id.tvRefundableMoney));
        assertEquals(5, ((LinearLayout) form.findViewById(R.id.lvRecordContainer)).getChildCount());
    }

    @Test
    public void amountKeptToMoneyFormat() throws Exception {
        logIn("1001", "abc123");
        NewRefundActivity form = openRefund(ONLINE_BILL);
        // Each pair is what is typed and what the field keeps: at most two decimals, a bare point
        // gets a leading 0, a leading 0 takes nothing but a point after it, and at most six whole
        // digits. The typed text doubles as the failure message.
        String[][] cases = {{"12.345", "12.34"}, {".", "0."}, {"05", "0"}, {"1234567", "123456"}, {"0.5", "0.5"}};
        for (String[] c : cases) {
            type(form, R.id.edt_total, c[0]);
            assertEquals(c[0], c[1], text(form, R.id.edt_total));
        }
    }

    @Test
    public void refusals() throws Exception {
        logIn("1001", "abc123");
        NewRefundActivity form = openRefund(ONLINE_BILL);
        click(form, R.id.tv_send);
        // With no amount typed, no code is requested.
        waitForToast("请输入退款金额");

        type(form, R.id.edt_total, "220.01");
        click(form, R.id.tv_send);
        // One cent over the refundable 220.00 is refused, and the intro stays hidden because no
        // code went out.
        waitForToast("退款金额不能大于可退金额220.00元");
        assertFalse(form.findViewById(R.id.tv_intro).isShown());

        Button submit = (Button) form.findViewById(R.id.btn_submit);
        // Submit becomes clickable once the sent code is typed and stops being clickable when
        // three digits replace it.
        assertFalse(submit.isClickable());
        askCode(form, ONLINE_BILL, "10");
        assertTrue(submit.isClickable());
        type(form, R.id.edt_code, "123");
        assertFalse(submit.isClickable());
        String good = api.merchant().sms.last("refund:" + ONLINE_BILL);
        // Picks whichever of 0000 and 1111 differs from the sent code, so the typed code is always
        // wrong. It still has the four digits that keep submit clickable.
        type(form, R.id.edt_code, good.equals("0000") ? "1111" : "0000");
        assertTrue(submit.isClickable());
        click(form, R.id.btn_submit);
        waitForToast("验证码错误");
        // A refused code leaves the form open for another try.
        assertFalse(form.isFinishing());
    }
}
