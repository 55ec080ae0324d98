/*
 * Opens the bill detail screen twice: for a settled bill reached from the manage list, and for a
 * cash bill waiting for confirmation. It checks the shown fields, the hand-off to the refund form
 * and the confirm action. Fields are read through BillListTest's view-text helper on the window's
 * root view. open waits for a view that only the expected layout has, because the detail's views
 * may not exist right after start.
 */
package com.pridezo.vendor.manage;

import static com.pridezo.vendor.manage.BillListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.RefundRecord;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.manage.BillDetaiActivity;
import com.pridezo.vendor.ui.manage.NewRefundActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;


/** Bill detail */
public class BillDetailTest extends JobTest {

    private static String text(Activity a, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return BillListTest.text(a.getWindow().getDecorView(), id);
    }

    /**
     * The shown argument picks the view to wait for: tv_billNo for a settled bill, btn_confirm for
     * a bill awaiting cash.
     */
    private static BillDetaiActivity open(Intent intent, int shown) throws Exception {
        BillDetaiActivity detail = start(BillDetaiActivity.class, intent);
        waitFor(() -> detail.findViewById(shown) != null);
        return detail;
    }

    @Test
    public void settledBillAndRefund() throws Exception {
        MainActivity main = openManage("1001", "abc123");
        // Tapping row 8 of the pulled list gives the intent for the bill checked below.
        Intent intent = tapRow(main, pull(main), 8);
        BillDetaiActivity detail = open(intent, R.id.tv_billNo);
        // The amounts line up: 300.00 total less 20.00 bonus gives the 280.00 paid, and the 260.00
        // oil plus 40.00 non-oil add up to the 300.00 total.
        assertEquals(Arrays.asList("881001000000000005", "300.00", "20.00元", "280.00元", "微信支付", "已付款", "张明", "加满",
                "260.00元", "92#汽油", "40.00元", "洗车"), Arrays.asList(text(detail, R.id.tv_billNo),
                text(detail, R.id.tv_billTotalMoney), text(detail, R.id.tv_usedBonus), text(detail, R.id.tv_totalFee),
                text(detail, R.id.tv_payType), text(detail, R.id.tv_billState), text(detail, R.id.tv_createUserName),
                text(detail, R.id.tv_comment), text(detail, R.id.tv_oil_money), text(detail, R.id.tv_oil_type),
                text(detail, R.id.tv_noOil_money), text(detail, R.id.tv_noOil_type)));

        // 退款: the refundable money and the two earlier refunds go to the refund form
        click(detail, R.id.btnRight);
        Intent refund = waitForStarted(detail);
        assertEquals(NewRefundActivity.class.getName(), refund.getComponent().getClassName());
        // The refund form receives the refundable amount as a string and the earlier refunds as
        // parcelable records, in the order listed.
        assertEquals("220.00", refund.getStringExtra("refundableMoney"));
        ArrayList<RefundRecord> records = refund.getParcelableArrayListExtra("refundRecord");
        assertEquals(Arrays.asList("50.00", "30.00"), Arrays.asList(records.get(0).refundTotalMoney, records.get(1).refundTotalMoney));

        // an operator without goods (log-in stored an empty goodsList) sees no oil block
        SharedUtil.putSP(main, Constants.goodsList, "[]");
        detail = open(intent, R.id.tv_billNo);
        assertEquals(View.GONE, detail.findViewById(R.id.lv_oil_container).getVisibility());
    }

    @Test
    public void waitingCashBillConfirmed() throws Exception {
        logIn("1001", "abc123");
        // billNo and billState are set directly rather than by tapping the list; billState 3 leads
        // to the confirm layout.
        Intent intent = new Intent().putExtra("billNo", "881001000000000028").putExtra("billState", 3);
        // Passing a copy keeps intent unchanged, so it can be reused to reopen the bill below.
        BillDetaiActivity detail = open(new Intent(intent), R.id.btn_confirm);
        // The cash due of 80.00 is the 90.00 total less the 10.00 bonus.
        assertEquals(Arrays.asList("90.00元", "10.00元", "80.00元"), Arrays.asList(text(detail, R.id.tv_billTotalMoney),
                text(detail, R.id.tv_usedBonus), text(detail, R.id.tv_cash)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel).getVisibility());

        // Refreshing while the customer has not paid shows the waiting toast and leaves the screen
        // open.
        click(detail, R.id.btnRefresh);
        waitForToast("顾客选择现金支付，待确认收款");
        assertFalse(detail.isFinishing());

        click(detail, R.id.btn_confirm);
        waitForToast("确认收款成功");
        assertTrue(detail.isFinishing());
        // Reopened with billState 4, the same bill shows as paid.
        detail = open(intent.putExtra("billState", 4), R.id.tv_billState);
        assertEquals("已付款", text(detail, R.id.tv_billState));
    }
}
