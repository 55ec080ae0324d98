/*
 * Holds shared constants: the preference keys used with SharedUtil (token is read by ParamsUtil,
 * versionCode is written by ForceUpgrade), a URL template and two int codes. The keys that are not
 * final can be reassigned at run time.
 */
package com.pridezo.vendor.util;

public class Constants {
	/**
	 * The %s is meant to be filled with an id by String.format.
	 */
	public static final String CODE_ADDRESS = "http://qr.shop.example/QRCode?type=1&id=%s";
	public static final String UUID = "UUDI";
	/**
	 * Same value as SharedUtil's default preferences file name.
	 */
	public static final String VENDOR_SHARE = "vendor_share";
	public static final String baseCode = "bison";
	public static String userName = "userName";
	public static String password = "password";
	public static String token = "token";
	public static String versionCode = "versionCode";
	public static String mobileNo ="mobileNo";
	public static int isShowCheck;

	public static final String KEY = "KEY_PLACEHOLDER";
	public static String billPayType="billPayType";
	public static String fullBillBonusFlag="fullBillBonusFlag";//返现红包标志
	public static String checkout="checkout";//查询入账
	public static String queryOthers="queryOthers";//其他查询
	public static String refund="refund";//退款原单
	public static String operatorId="operatorId";//操作人ID
	public static String vendorName="vendorName";
	public static String name="name";
	public static String vendorThumbnail="vendorThumbnail";
	public static String extraPayType="extraPayType";
	public static String goodsList="goodsList";


	public static final int CREATE = 3;
	public static final int LIST = 5;
}
