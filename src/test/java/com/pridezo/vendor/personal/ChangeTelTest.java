/*
 * Changes the logged-in operator's phone number: the new number is validated before a code is
 * sent, the code the server recorded is typed back, and the change is checked both in the server's
 * records and on the reloaded personal page.
 */
package com.pridezo.vendor.personal;

import static com.pridezo.vendor.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.personal.ChangeTelActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change phone number */
public class ChangeTelTest extends JobTest {

    @Test
    public void numberCheckedThenTheCodeChangesIt() throws Exception {
        MainActivity main = start(MainActivity.class, logIn("1001", "abc123"));
        click(main, R.id.tab3);
        waitFor(() -> main.findViewById(R.id.rv_tel) != null);
        click(main, R.id.rv_tel);
        Intent next = waitForStarted(main);
        assertEquals(ChangeTelActivity.class.getName(), next.getComponent().getClassName());
        ChangeTelActivity page = start(ChangeTelActivity.class, next);

        click(page, R.id.tv_send);
        // Tapping send with an empty field asks for the number.
        assertEquals("请输入新手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits are refused by the format check before any code is sent.
        type(page, R.id.edt_tel, "1390000999");
        click(page, R.id.tv_send);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(page, R.id.edt_tel, "13900009999");
        click(page, R.id.tv_send);
        // The code sent to the new number is read back from api's record of texts to that number.
        waitFor(() -> api.merchant().sms.last("13900009999") != null);
        // Submit stays disabled until a code is typed.
        assertFalse(page.findViewById(R.id.btn_submit).isClickable());
        type(page, R.id.edt_code, api.merchant().sms.last("13900009999"));
        click(page, R.id.btn_submit);
        waitForToast("手机号修改成功");
        assertTrue(page.isFinishing());
        // The server's record for operator 1001 now holds the new number.
        assertEquals("13900009999", api.merchant().operatorByNo("1001").mobileNo);

        // Leaving tab3 and opening it again reloads the personal page, which then shows the new
        // number.
        click(main, R.id.tab1);
        click(main, R.id.tab3);
        waitFor(() -> main.findViewById(R.id.tv_mobileNo) != null);
        assertEquals("13900009999", text(main, R.id.tv_mobileNo));
    }
}
