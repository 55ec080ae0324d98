/*
 * Checks the personal tab's profile, version, thumbnail and bill totals, then pays a bill through
 * the API and reopens the tab to see the totals change. The static text helper is shared with the
 * other personal tests.
 */
package com.pridezo.vendor.personal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;

import org.junit.Test;

import java.math.BigDecimal;

/** Personal page */
public class PersonalTest extends JobTest {

    @Test
    public void profileTotalsVersionAndThumbnail() throws Exception {
        MainActivity main = start(MainActivity.class, logIn("1001", "abc123"));
        click(main, R.id.tab3);
        // Waits until the cash total has a decimal point, the sign that the totals have loaded.
        waitFor(() -> main.findViewById(R.id.tv_billCashSum) != null && text(main, R.id.tv_billCashSum).contains("."));
        assertEquals("张明", text(main, R.id.tv_name));
        assertEquals("9001", text(main, R.id.tv_operatorId));
        assertEquals("13800001001", text(main, R.id.tv_mobileNo));
        assertEquals("示例加油站", text(main, R.id.tv_vendorName));
        assertEquals("当前版本 V1.0.0", text(main, R.id.tv_version));
        ImageView thumb = (ImageView) main.findViewById(R.id.img_vendor);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
        // The vendor thumbnail bitmap is 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // The count and sums before paying are kept as a baseline.
        int num = Integer.parseInt(text(main, R.id.tv_billNum));
        BigDecimal platform = new BigDecimal(text(main, R.id.tv_billPlatformSum));
        BigDecimal bonus = new BigDecimal(text(main, R.id.tv_billMoneySum));
        String cash = text(main, R.id.tv_billCashSum);
        // Worked numbers: 120.00 × 5% = 6.00, so the count should rise by 1, the platform sum by
        // 120.00 and the bonus sum by 6.00, and the cash sum should stay the same.
        api.bills().pay("881001000000000025", 1, "", "");   // 120.00 online, 5% bonus
        click(main, R.id.tab1);
        click(main, R.id.tab3);
        waitFor(() -> main.findViewById(R.id.tv_billNum) != null
                && text(main, R.id.tv_billNum).equals(String.valueOf(num + 1)));
        // Both amounts have two decimals, so the BigDecimal sum keeps two decimals and can be
        // compared with the shown text.
        assertEquals(platform.add(new BigDecimal("120.00")).toPlainString(), text(main, R.id.tv_billPlatformSum));
        assertEquals(bonus.add(new BigDecimal("6.00")).toPlainString(), text(main, R.id.tv_billMoneySum));
        assertEquals(cash, text(main, R.id.tv_billCashSum));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
