/*
 * Holds the steps every bill test repeats. It logs in to a main screen with optional preset data,
 * presses the create button until BillActivity is started, and reads the bill back from
 * MerchantApi by its billNo extra.
 */
package com.pridezo.vendor.bill;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.bill.BillActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The bill jobs' common steps: the main screen after log-in, writing a bill there, the stored bill. */
abstract class BillJob extends JobTest {

    /** logs in and opens the main screen; a non-null goodsList/extraPayType replaces what log-in stored */
    protected static MainActivity openMain(String account, String password, String goodsList,
                                           String extraPayType) throws Exception {
        Intent intent = logIn(account, password);
        // Written after log-in has stored its own values and before MainActivity is built, so
        // these values overwrite log-in's.
        if (goodsList != null) {
            SharedUtil.putSP(RuntimeEnvironment.getApplication(), Constants.goodsList, goodsList);
        }
        if (extraPayType != null) {
            SharedUtil.putSP(RuntimeEnvironment.getApplication(), Constants.extraPayType, extraPayType);
        }
        // The log-in intent is reused, so MainActivity gets the extras LoginActivity started it
        // with.
        return start(MainActivity.class, intent);
    }

    /** presses "生成结算单" and returns the intent BillActivity is opened with */
    protected static Intent createBill(MainActivity main) throws Exception {
        click(main, R.id.btn_create);
        // Fails the test if the button starts nothing within 10 s or starts another screen.
        Intent next = waitForStarted(main);
        assertEquals(BillActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** the bill as the stand-in stores it */
    protected Map<String, Object> stored(Intent billIntent) throws Exception {
        // Not static because it needs the api of the current test; the billNo extra names the bill
        // BillActivity shows.
        return api.bills().detail(billIntent.getStringExtra("billNo"));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
