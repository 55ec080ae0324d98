package com.pridezo.vendor.beans;

public class UpdateBean {
	public String versionNo;// String(10) 对外版本号
	public int internalVersionNo;// Integer(5) 内部版本号
	/**
	 * Both flags are 1 or 0 as noted; the version number that can be compared is the int
	 * internalVersionNo.
	 */
	public int hintUpdateFlag;// Integer(1) 是否提示升级 1表示升级 0表示不升级
	public int forceUpdateFlag;// Integer(1) 是否强制升级 1表示强制升级 0表示不强制升级
	public String updateDescription;// String(200) 更新描述
	public String updateUrl;// String 更新地址
}
