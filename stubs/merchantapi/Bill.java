// Stand-in for the merchant API server: one bill (账单) and what the paying customer did with it.
package merchantapi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class Bill {
    // 账单状态, the app's StatusEnum
    static final int WAIT_PAY = 1, WAIT_CODE = 2, WAIT_BONUS = 3, HAS_PAY = 4, HAS_CANCEL = 5, FAIL = 6;
    // 支付方式, the app's PayTypeEnum
    static final int WEIXIN = 1, ZHIFUBAO = 2, CASH = 3, USEDBONUS = 4, UNIONPAY = 5;

    String billNo;
    /** trade number (orderNo / tradeNo), also the list's paging key */
    long tradeNo;
    String makerNo, makerName, vendorName;
    BigDecimal total, bonusMoney, returnPercent;
    /** pay type chosen when the bill was written (extra pay type), 0 none */
    int presetPayType;
    /** pay type the customer used, 0 until paid */
    int payType;
    int state = WAIT_PAY;
    String memberMobile = "";
    String comment = "";
    /** oil part: names of the oil types and their money; null money when no oil part */
    List<String> oilTypes = new ArrayList<>();
    BigDecimal oilMoney;
    /** non-oil part: its kind as typed and its money; null money when no non-oil part */
    String nonOilType = "";
    BigDecimal nonOilMoney;
    long createTime, payEndTime;
    /** when the bill was settled (HAS_PAY), 0 before */
    long payTime;
    /** set when the customer pays (online, bonus or cash) */
    BigDecimal usedBonus, totalFee;
    /** bonus granted to the customer, set when the bill is settled */
    BigDecimal gainedBonus;
    final List<Refund> refunds = new ArrayList<>();

    BigDecimal refunded() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Refund r : refunds) {
            sum = sum.add(r.money);
        }
        return sum;
    }

    /** money still refundable: only a paid bill has some */
    BigDecimal refundable() {
        if (state != HAS_PAY) {
            return BigDecimal.ZERO;
        }
        BigDecimal left = total.subtract(refunded());
        return left.signum() < 0 ? BigDecimal.ZERO : left;
    }
}
