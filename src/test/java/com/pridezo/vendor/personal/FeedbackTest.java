/*
 * Sends feedback from the About page: the character counter and the send button follow the text,
 * text of only spaces is refused, and real text is stored by the server along with the operator
 * and app version before the page closes.
 */
package com.pridezo.vendor.personal;

import static com.pridezo.vendor.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.personal.AboutActivity;
import com.pridezo.vendor.ui.personal.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Feedback */
public class FeedbackTest extends JobTest {

    @Test
    public void counterSendOnlyWithTextStoredAndClosed() throws Exception {
        logIn("1001", "abc123");
        // AboutActivity is started directly after logging in, without going through MainActivity.
        AboutActivity about = start(AboutActivity.class);
        click(about, R.id.rv_feedback);
        FeedbackActivity page = start(FeedbackActivity.class, waitForStarted(about));

        assertFalse(page.findViewById(R.id.btn_send).isClickable());
        type(page, R.id.edt_feedback, "扫码偶尔很慢");
        // The counter shows the typed length out of 140: six characters give (6/140).
        assertEquals("(6/140)", text(page, R.id.tv_num));
        assertTrue(page.findViewById(R.id.btn_send).isClickable());
        type(page, R.id.edt_feedback, "");
        assertEquals("(0/140)", text(page, R.id.tv_num));
        assertFalse(page.findViewById(R.id.btn_send).isClickable());

        // Text made only of spaces is refused with a toast when sent.
        type(page, R.id.edt_feedback, "  ");
        click(page, R.id.btn_send);
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        type(page, R.id.edt_feedback, "扫码偶尔很慢");
        click(page, R.id.btn_send);
        waitForToast("感谢您的反馈，我们会尽快处理");
        assertTrue(page.isFinishing());
        // The first stored feedback must carry operator 1001, the typed text and version 1.0.0.
        Map<String, String> stored = api.feedbacks().get(0);
        assertEquals("1001", stored.get("operatorNo"));
        assertEquals("扫码偶尔很慢", stored.get("content"));
        assertEquals("1.0.0", stored.get("softVersion"));
    }
}
