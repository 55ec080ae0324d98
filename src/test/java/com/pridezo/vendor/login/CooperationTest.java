/*
 * Opens the terms screen from the login screen's link, then checks its title and the page its web
 * view loaded. The intent the login screen started is captured and used to start the terms
 * activity itself.
 */
package com.pridezo.vendor.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pridezo.vendor.JobTest;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.login.CoperationActivity;
import com.pridezo.vendor.ui.login.LoginActivity;

import org.junit.Test;

/** Cooperation terms */
public class CooperationTest extends JobTest {

    @Test
    public void termsPageInWebView() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_deal);
        CoperationActivity terms = start(CoperationActivity.class, waitForStarted(login));
        assertEquals("合作说明", ValidateTest.text(terms, R.id.tv_title));
        WebView web = terms.findViewById(R.id.coperation_cotent);
        assertEquals("http://wx.shop.example/explain.html", shadowOf(web).getLastLoadedUrl());
    }
}
