/*
 * Checks the oil and non-oil entry screen that the bill tab's edit button opens. Its amounts and
 * chosen oil types return as a result, are summed into the bill total and reach the server when
 * the bill is created. The second test covers the screen's missing-field toasts and its reset
 * button. openOil keeps the main screen and the intent it started in fields, so the first test can
 * hand the oil screen's result back to main. The type container holds three rows.
 */
package com.pridezo.vendor.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.bill.OilActivity;

import org.junit.Test;

import java.util.Map;

/** Oil and non-oil amounts */
public class OilTest extends BillJob {

    /**
     * Set by openOil and valid only after it has run.
     */
    private MainActivity main;
    private Intent oilIntent;

    @Test
    public void amountsComeBackIntoTheBillAndReachTheServer() throws Exception {
        OilActivity oil = openOil();
        type(oil, R.id.oil_total, "188.8");
        row(oil, 0).performClick();   // 92#汽油
        row(oil, 2).performClick();   // 0#柴油
        type(oil, R.id.noOil_total, "21.4");
        type(oil, R.id.noOil_comment, "洗车液");
        click(oil, R.id.btn_oil_next);
        assertTrue(oil.isFinishing());
        // The oil screen's result is delivered to main by hand, matched to the very intent main
        // started.
        shadowOf(main).receiveResult(oilIntent, Activity.RESULT_OK, shadowOf(oil).getResultIntent());
        // 188.8 + 21.4 gives 210.2, shown without padding.
        assertEquals("210.2", text(main, R.id.tv_oil_total));   // the text that is sent as billTotalMoney

        type(main, R.id.edt_back, "200");
        Map<String, Object> stored = stored(createBill(main));
        // The server receives two-decimal strings: 210.2 is sent as 210.20 and 188.8 as 188.80.
        assertEquals("210.20", stored.get("billTotalMoney"));
        // The two checked rows' names arrive joined by a comma.
        assertEquals("92#汽油,0#柴油", stored.get("oilType"));
        assertEquals("188.80", stored.get("oilMoney"));
        assertEquals("洗车液", stored.get("nonOilType"));
        assertEquals("21.40", stored.get("nonOilMoney"));
        // Creating the bill also clears the carried oil total.
        assertEquals("", text(main, R.id.tv_oil_total));
    }

    @Test
    public void inputChecksAndReset() throws Exception {
        OilActivity oil = openOil();
        assertEquals(3, ((LinearLayout) oil.findViewById(R.id.oil_type_container)).getChildCount());
        // Each step leaves exactly one rule broken: nothing entered; a non-oil price without a
        // kind; a kind without a price; an oil price without a type; then a type without a price.
        next(oil, "请输入油品或非油品价格");
        type(oil, R.id.noOil_total, "10");
        next(oil, "请输入非油品种类");
        type(oil, R.id.noOil_total, "");
        type(oil, R.id.oil_total, "100");
        type(oil, R.id.noOil_comment, "洗车");
        next(oil, "请输入非油品价格");
        type(oil, R.id.noOil_comment, "");
        next(oil, "请输入油品种类");
        type(oil, R.id.oil_total, "");
        row(oil, 0).performClick();
        type(oil, R.id.noOil_total, "10");
        type(oil, R.id.noOil_comment, "洗车");
        next(oil, "请输入油品价格");

        // Reset empties all three fields and unchecks the rows, but the screen stays open.
        click(oil, R.id.reset);
        assertEquals("", text(oil, R.id.oil_total) + text(oil, R.id.noOil_total) + text(oil, R.id.noOil_comment));
        assertFalse(row(oil, 0).isChecked());
        assertFalse(oil.isFinishing());
    }

    /** logs in (the seed's goods) and opens the oil screen from the bill tab's edit button */
    private OilActivity openOil() throws Exception {
        main = openMain("1001", "abc123", null, null);
        click(main, R.id.btn_edit);
        // The edit button's intent is kept both to start the oil screen and, later, to route its
        // result back to main.
        oilIntent = waitForStarted(main);
        return start(OilActivity.class, oilIntent);
    }

    /**
     * Rows are the type container's children, each a CheckedTextView; clicking one marks that type
     * as chosen.
     */
    private static CheckedTextView row(OilActivity oil, int i) {
        return (CheckedTextView) ((LinearLayout) oil.findViewById(R.id.oil_type_container)).getChildAt(i);
    }

    /**
     * A refusal leaves the screen open, so next can be called again and again on the same
     * activity.
     */
    private static void next(OilActivity oil, String toast) throws Exception {
        click(oil, R.id.btn_oil_next);
        waitForToast(toast);
    }
}
