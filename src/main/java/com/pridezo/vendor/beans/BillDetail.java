/*
 * Plain holder for a goods id, a money string defaulting to "0", and a memo.
 */
package com.pridezo.vendor.beans;

public class BillDetail {

		public int	 goodsId;//商品编号
		public String goodsMoney="0";//商品总额
		public String goodsMemo="";//商品备注

}
