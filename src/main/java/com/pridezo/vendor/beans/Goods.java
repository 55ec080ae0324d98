package com.pridezo.vendor.beans;

/**
 * 商品(登录时服务器下发的goodsList中的一项)。goodsType见OilTypeEnum。
 */
public class Goods {
    public String companyId;// 所属公司
    public int goodsId;// 商品编号
    public int goodsType;// 1 油品, 2 非油品
    public String goodsName;// 商品名称
    /**
     * 只在本地使用：加油页面勾选的油品，随goodsList一起带回再次打开时恢复勾选
     */
    public boolean isChecked;
}
