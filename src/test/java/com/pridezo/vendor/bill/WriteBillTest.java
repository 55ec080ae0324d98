/*
 * Fills the bill tab's form on the main screen and checks what createBill hands to the server. It
 * also checks the order in which the form refuses bad input. openMain's third and fourth arguments
 * vary the merchant setup. Operator 1005 gets a form with no visible bonus field and no pay type
 * spinner.
 */
package com.pridezo.vendor.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;

import org.junit.Test;

import java.util.Map;

/** Write a bill */
public class WriteBillTest extends BillJob {

    @Test
    public void goodBillIsCreatedAndFormCleared() throws Exception {
        MainActivity main = openMain("1001", "abc123", "[]", null);
        type(main, R.id.edt_total, "100");
        type(main, R.id.edt_back, "80");
        type(main, R.id.edt_comment, "加满");
        Intent bill = createBill(main);

        Map<String, Object> stored = stored(bill);
        // Typed whole numbers are stored with two decimals, so 100 becomes 100.00 and 80 becomes
        // 80.00.
        assertEquals("100.00", stored.get("billTotalMoney"));
        assertEquals("80.00", stored.get("bonusMoney"));
        assertEquals(5, stored.get("payType"));   // the first extra pay type, 银联
        assertEquals("加满", stored.get("comment"));
        // A created bill clears all three fields.
        assertEquals("", text(main, R.id.edt_total) + text(main, R.id.edt_back) + text(main, R.id.edt_comment));
    }

    @Test
    public void emptyZeroAndBonusOverTotalAreRefused() throws Exception {
        MainActivity main = openMain("1001", "abc123", "[]", null);
        // The refusals come in a fixed order: empty total, zero total, empty bonus, then a bonus
        // above the total. Each fix moves on to the next check.
        click(main, R.id.btn_create);
        waitForToast("总额不能为空");
        type(main, R.id.edt_total, "0");
        click(main, R.id.btn_create);
        waitForToast("总额不能为0元");
        type(main, R.id.edt_total, "100");
        click(main, R.id.btn_create);
        waitForToast("参返金额不能为空");
        // 100.5 exceeds the 100 total by only 0.5, so the comparison works on decimals, not whole
        // units.
        type(main, R.id.edt_back, "100.5");
        click(main, R.id.btn_create);
        waitForToast("参返金额不能大于总额");
        // None of the refused attempts starts another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fullBillBonusSendsTotalAsBonusAndNoPayTypeWithoutExtraTypes() throws Exception {
        MainActivity main = openMain("1005", "mine1234", "[]", "[]");
        // This operator has no bonus field on screen, and the test expects the whole total to be
        // sent as the bonus.
        assertFalse(main.findViewById(R.id.edt_back).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.spinner_container).getVisibility());
        type(main, R.id.edt_total, "50");
        Map<String, Object> stored = stored(createBill(main));
        assertEquals("50.00", stored.get("bonusMoney"));
        // With no extra pay types, the pay type is sent as 0.
        assertEquals(0, stored.get("payType"));
    }
}
