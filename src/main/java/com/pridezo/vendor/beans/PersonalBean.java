package com.pridezo.vendor.beans;

/**
 * Today's totals, each kept as a string; the notes give the field each one sums.
 */
public class PersonalBean {
     public String billCashSum;//	Sring	今日收款(现金)sum(billTotalMoney)
     public String billPlatformSum;//	Sring	今日收款(平台)
     public String billMoneySum;//	Sring	今日返额sum(gainedBonus)
     public String billNum;//	Sring	今日商户对账单sum(billNo)

}
