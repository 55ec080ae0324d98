/*
 * Holds the server addresses as compile-time string constants, most built by adding a path to
 * BASE, so changing BASE moves every endpoint at once.
 */
package com.pridezo.vendor.util;

public class Urls {
    /**
     * Ends with a slash, so each path below is added without a leading one.
     */
    public final static String BASE = "https://appapi.shop.example/";
    /**
     * Separate host over plain http and not built from BASE, so changing BASE leaves it unchanged.
     */
    public final static String COPERATION_URL = "http://wx.shop.example/explain.html";
    /**
     * Login-related paths share the v2/vnd/login prefix.
     */
    public final static String LOGIN = BASE + "v2/vnd/login";

    /**
     * v2/vc paths sit outside the v2/vnd vendor prefix.
     */
    public final static String SMSCODE = BASE + "v2/vc/smsCode";

    public final static String NEWSMSCODE = BASE + "v2/vc/newSmsCode";

    public final static String VERIFY = BASE + "v2/vc/verify";

    public final static String UPDTOKEN = BASE + "v2/updToken";
    public final static String LOGIN_EDGE = BASE + "v2/vnd/login/edge";

    public final static String SMSVERIFY = BASE + "v2/vnd/login/smsCode";
    public final static String VOICEVERIFY = BASE + "v2/vnd/login/voiceVerify";
    public final static String UPDATEMOBILENO = BASE + "v2/vnd/updateMobileNo";
    public final static String REGAINPASSWORD = BASE + "v2/vnd/regainPassword";

    /**
     * Bill endpoints share v2/vnd/bill, so a change to that prefix touches all of them.
     */
    public final static String BILL_LIST = BASE + "v2/vnd/bill/list";

    public final static String DETAIL = BASE + "v2/vnd/bill/detail";
    public final static String GETSTATE = BASE + "v2/vnd/bill/getState";


    public final static String REFUND = BASE + "v2/vnd/bill/refund";
    public final static String REFUNDRECORD = BASE + "v2/vnd/bill/refundRecord";

    public final static String FAILHANDLE = BASE + "v2/vnd/bill/failHandle";

    public final static String LAUNCHRECORD = BASE + "v2/vnd/launchRecord";
    public final static String CREATE = BASE + "v2/vnd/bill/create";
    public final static String VERIFYCODE = BASE + "v2/vnd/refund/verifyCode";

    public final static String DAILYBILLSUM = BASE + "v2/vnd/dailyBillSum";

    public final static String GIVEBONUS = BASE + "v2/vnd/bill/giveBonus";
    public final static String FEEDBACK = BASE + "v2/vnd/feedback";
    public final static String REFUNDINFO = BASE + "v2/vnd/bill/refundInfo";

    public final static String REFUND_LIST = BASE + "v2/vnd/bill/refundList";

    public final static String REFUNDDETAIL = BASE + "v2/vnd/bill/refundDetail";
    public final static String GETHOTLINE = BASE + "v2/cmn/getHotline";
    /**
     * Upgrade.check posts the version query here.
     */
    public final static String VersionInfo = BASE + "v2/vnd/appVersion";
    public final static String ABOUTINFO = BASE + "v2/vnd/aboutInfo";

    /**
     * Sits directly under v2 with no vnd segment.
     */
    public final static String LOGOUT = BASE + "v2/logout";
    public final static String UPDATEPASSWORD = BASE + "v2/vnd/updatePassword";
}
