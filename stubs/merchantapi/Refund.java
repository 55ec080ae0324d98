// Stand-in for the merchant API server: one refund (退款单) of a paid bill.
package merchantapi;

import java.math.BigDecimal;

final class Refund {
    String refundBillNo;
    /** the refund list's paging key (orderNo of a refund row) */
    long orderNo;
    Bill bill;
    String operatorNo, operatorName;
    /** refunded part of the bill total (退货金额) */
    BigDecimal money;
    /** part of the bill's used bonus given back (退货扣额) */
    BigDecimal usedPart;
    /** part of the bill's gained bonus taken back (退货返额) */
    BigDecimal gainedPart;
    /** money actually paid back (实退金额) = money - usedPart */
    BigDecimal actual;
    String comment = "";
    long time;
}
