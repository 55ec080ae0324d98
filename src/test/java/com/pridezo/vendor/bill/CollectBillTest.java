/*
 * Follows a bill from creation to payment or cancellation. Each test writes bills on one main
 * screen and opens BillActivity with the started intent. MerchantApi then acts as the customer or
 * the server, and the bill screen's polling must pick up the change. Polling runs as delayed
 * main-looper tasks, so the waits here advance the looper's clock instead of only idling it.
 */
package com.pridezo.vendor.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.bill.BillActivity;

import org.junit.Test;

import java.net.URL;
import java.time.Duration;
import java.util.Map;

/** Collect a bill */
public class CollectBillTest extends BillJob {

    /**
     * Created by the first newBill of a test; JUnit builds a new instance for every test, so each
     * test logs in once.
     */
    private MainActivity main;

    @Test
    public void paidOnlineShowsThePaidScreenAndPollingStops() throws Exception {
        Intent intent = newBill("100");
        BillActivity bill = start(BillActivity.class, intent);
        String billNo = intent.getStringExtra("billNo");
        // The bill fields exist only after the screen's first answer arrives, so their presence is
        // the signal to read them.
        waitFor(() -> bill.findViewById(R.id.tv_billNo) != null);
        assertEquals(billNo, text(bill, R.id.tv_billNo));
        assertEquals(stored(intent).get("tradeNo"), text(bill, R.id.tv_tradeNo));
        // Amounts are shown with two decimals and the 元 suffix: the typed total 100 shows as
        // 100.00元, and the bonus 50 as 50.00元.
        assertEquals("100.00元", text(bill, R.id.tv_billTotalMoney));
        assertEquals("50.00元", text(bill, R.id.tv_bonusMoney));
        assertEquals("加满", text(bill, R.id.tv_comment));

        // the customer scans the code and pays online with 5 yuan of bonus
        String url = scan((ImageView) bill.findViewById(R.id.img_code));
        assertEquals("http://wx.vendor.example/QRCode?type=1&id=" + billNo, url);
        // Opening the decoded address plus the payment parameters is how the customer's payment
        // reaches MerchantApi; the app learns of it only by polling.
        new URL(url + "&payType=1&mobile=13912345678&usedBonus=5").openStream().close();
        waitForPoll(bill, R.string.pay_finish);
        assertEquals("100.00元", text(bill, R.id.tv_billTotalMoney));
        assertEquals("5.00元", text(bill, R.id.tv_usedBonus));
        // The total fee is the total less the used bonus: 100 minus 5 gives 95.00元.
        assertEquals("95.00元", text(bill, R.id.tv_totalFee));
        assertEquals("13912345678", text(bill, R.id.tv_memberMobile));
        assertEquals(View.GONE, bill.findViewById(R.id.btn_back).getVisibility());
        // polling stopped: nothing is left scheduled on the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After six more seconds of clock, a last scheduled time no later than now means no poll
        // is still waiting to run.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());

        click(bill, R.id.tv_manage);
        // The manage link ends the screen with tag 5 in its result.
        assertEquals(5, shadowOf(bill).getResultIntent().getIntExtra("tag", 0));
        assertTrue(bill.isFinishing());
    }

    @Test
    public void cashIsConfirmedOrCancelledByTheCashier() throws Exception {
        Intent first = newBill("100");
        // Both bills are written before either is opened, so the second one is also created on the
        // same main screen.
        Intent second = newBill("60");
        BillActivity bill = cashPaid(first);
        assertEquals("100.00元", text(bill, R.id.tv_billTotalMoney));
        // The cash due is the total less the 10 yuan of bonus that cashPaid applies: 100 minus 10
        // gives 90.00元.
        assertEquals("90.00元", text(bill, R.id.tv_cash));
        click(bill, R.id.btnRight);
        waitForToast("顾客选择现金支付，待确认收款");
        bill.onBackPressed();   // blocked until the cashier decides
        assertFalse(bill.isFinishing());
        click(bill, R.id.btn_confirm);
        waitForToast("确认收款成功");
        assertTrue(bill.isFinishing());
        // The stored state after confirmation is expected to be 4; after the cancel below, it is
        // expected to be 6.
        assertEquals(4, stored(first).get("billState"));

        BillActivity other = cashPaid(second);
        click(other, R.id.btn_cancel);
        waitForToast("已取消收款");
        assertTrue(other.isFinishing());
        assertEquals(6, stored(second).get("billState"));
    }

    @Test
    public void cancelledBillShowsTheCancelledScreen() throws Exception {
        Intent intent = newBill("100");
        BillActivity bill = showCode(intent);
        // The cancel happens on MerchantApi, outside the app, so only a later poll can show it.
        api.bills().cancel(intent.getStringExtra("billNo"));
        waitFor(() -> {
            // Three seconds of clock per round lets the scheduled polls fire between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return bill.findViewById(R.id.tv_manage) != null;
        });
        click(bill, R.id.btn_create);
        // The create button on the cancelled screen returns tag 3.
        assertEquals(3, shadowOf(bill).getResultIntent().getIntExtra("tag", 0));
    }

    /** writes a bill on the bill tab (bonus 50, comment 加满) and returns BillActivity's intent */
    private Intent newBill(String total) throws Exception {
        if (main == null) {
            // Logs in with the test account and an empty goods list, "[]", and keeps the stored
            // extraPayType.
            main = openMain("1001", "abc123", "[]", null);
        }
        type(main, R.id.edt_total, total);
        type(main, R.id.edt_back, "50");
        type(main, R.id.edt_comment, "加满");
        return createBill(main);
    }

    /** opens the bill; the customer pays cash with 10 yuan of bonus; waits for the confirm screen */
    private BillActivity cashPaid(Intent intent) throws Exception {
        BillActivity bill = showCode(intent);
        // Pays directly on MerchantApi with payType 3 and 10 yuan of bonus, as the customer would
        // after scanning.
        api.bills().pay(intent.getStringExtra("billNo"), 3, "13912345678", "10");
        waitForPoll(bill, R.string.pay_confirm);
        return bill;
    }

    /** opens the bill and waits for its QR code: the customer acts only on a shown code */
    private static BillActivity showCode(Intent intent) throws Exception {
        BillActivity bill = start(BillActivity.class, intent);
        waitFor(() -> bill.findViewById(R.id.img_code) != null);
        return bill;
    }

    private static void waitForPoll(BillActivity bill, int title) throws Exception {
        String expected = bill.getString(title);
        waitFor(() -> {
            // Each round advances the clock by 0.5 s so due polls run, until the title shows the
            // given string resource.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return expected.equals(text(bill, R.id.tv_title));
        });
    }

    /** what the customer's phone reads from the QR code */
    private static String scan(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells the reader that the image holds only the code, so it skips searching
        // for the code in a larger picture.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
