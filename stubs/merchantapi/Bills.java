// Stand-in for the merchant API server: bills, their states and refunds, today's totals,
// and the paying customer (the other side of the bill's QR code).
package merchantapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All bills of the one merchant, in memory. Seeded from the "bills" and "refunds" arrays of
 * seed.json (times there are minutes before the load).
 * <p>
 * The customer: the QR code encodes http://wx.vendor.example/QRCode?type=1&id=BILLNO; the route
 * "QRCode" takes that URL with extra params:
 * no payType = the customer opened the page (WAIT_PAY -> WAIT_CODE);
 * payType 1/2/4/5 (+ optional mobile, usedBonus) = pays online or by bonus -> HAS_PAY;
 * payType 3 = will pay cash -> WAIT_BONUS until the cashier's giveBonus (-> HAS_PAY) or failHandle (-> FAIL);
 * action=cancel (or payType 0) = the customer cancels -> HAS_CANCEL.
 * In-process: {@link #pay} and {@link #cancel}.
 */
public final class Bills {
    private static final String[] STATE_NAMES = {"", "待付款", "待付款", "待确认", "已付款", "已取消", "已失败"};
    private static final String[] STATE_MSGS = {"", "账单待付款", "顾客已扫码，待付款", "顾客选择现金支付，待确认收款",
            "账单已付款", "账单已取消", "账单已失败"};
    /** the merchant's bonus return rate (%) for new bills */
    private static final BigDecimal RETURN_PERCENT = new BigDecimal("5");
    /** how long a bill can be paid after it was written */
    private static final long PAY_WINDOW_MS = 24L * 60 * 60 * 1000;
    private static final BigDecimal MAX_MONEY = new BigDecimal("999999.99");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Merchant merchant;
    private final Map<String, Bill> bills = new LinkedHashMap<>();      // by billNo
    private final Map<String, Refund> refunds = new LinkedHashMap<>();  // by refundBillNo
    private final Map<Integer, String[]> goods = new HashMap<>();      // goodsId -> {name, goodsType}
    private final Map<String, BigDecimal> codeMoney = new HashMap<>();  // billNo -> money the refund code was sent for
    private long nextTradeNo = 880000000000001L;
    private long nextRefundNo = 770000000000001L;
    private int serial;

    public Bills(Merchant merchant, JsonObject seed) {
        this.merchant = merchant;
        readGoods(seed);
        try {
            loadSeed(seed, System.currentTimeMillis());
        } catch (Refused e) {
            throw new IllegalArgumentException("seed.json bills: " + e.getMessage(), e);
        }
    }

    public void register(Map<String, Route> routes) {
        routes.put("v2/vnd/bill/create", this::create);
        routes.put("v2/vnd/bill/detail", this::detail);
        routes.put("v2/vnd/bill/getState", this::getState);
        routes.put("v2/vnd/bill/giveBonus", this::giveBonus);
        routes.put("v2/vnd/bill/failHandle", this::failHandle);
        routes.put("v2/vnd/bill/list", this::list);
        routes.put("v2/vnd/bill/refundList", this::refundList);
        routes.put("v2/vnd/bill/refundRecord", this::refundRecord);
        routes.put("v2/vnd/refund/verifyCode", this::refundCode);
        routes.put("v2/vnd/bill/refund", this::refund);
        routes.put("v2/vnd/bill/refundInfo", this::refundInfo);
        routes.put("v2/vnd/bill/refundDetail", this::refundDetail);
        routes.put("v2/vnd/dailyBillSum", this::dailyBillSum);
        routes.put("QRCode", this::customer);
    }

    // ---------------------------------------------------------------- the paying customer

    /** the customer pays: payType 1/2/4/5 settles the bill (HAS_PAY), 3 (cash) leaves it WAIT_BONUS */
    public synchronized void pay(String billNo, int payType, String mobile, String usedBonus) throws Refused {
        doPay(bill(billNo), payType, mobile, usedBonus, System.currentTimeMillis(), true);
    }

    /** the customer (or merchant) cancels a bill still waiting for payment: HAS_CANCEL */
    public synchronized void cancel(String billNo) {
        try {
            doCancel(bill(billNo));
        } catch (Refused e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private synchronized Object customer(Call call) throws Refused {
        if (!"1".equals(call.get("type"))) {
            throw new Refused("不支持的二维码");
        }
        Bill b = bill(call.need("id"));
        String message;
        if ("cancel".equals(call.get("action")) || "0".equals(call.get("payType"))) {
            doCancel(b);
            message = "账单已取消";
        } else if (call.get("payType").isEmpty()) {
            // the customer opened the pay page
            if (b.state == Bill.WAIT_PAY) {
                b.state = Bill.WAIT_CODE;
            }
            message = "请选择支付方式";
        } else {
            doPay(b, intParam(call, "payType", -1), call.get("mobile"), call.get("usedBonus"),
                    System.currentTimeMillis(), true);
            message = b.state == Bill.WAIT_BONUS ? "请向收银员支付现金" : "支付成功";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billNo", b.billNo);
        m.put("tradeNo", String.valueOf(b.tradeNo));
        m.put("vendorName", b.vendorName);
        m.put("billState", b.state);
        m.put("stateMsg", STATE_MSGS[b.state]);
        putAmounts(m, b);
        m.put("payType", payType(b));
        m.put("payEndTime", time(b.payEndTime));
        return new Answer(m, message);
    }

    private void doPay(Bill b, int payType, String mobile, String usedBonus, long now, boolean checkWindow)
            throws Refused {
        if (b.state != Bill.WAIT_PAY && b.state != Bill.WAIT_CODE) {
            throw new Refused("账单" + STATE_NAMES[b.state] + "，不能支付");
        }
        if (checkWindow && now > b.payEndTime) {
            throw new Refused("账单已过支付截止时间");
        }
        if (payType < Bill.WEIXIN || payType > Bill.UNIONPAY) {
            throw new Refused("不支持的支付方式");
        }
        mobile = mobile == null ? "" : mobile.trim();
        if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
            throw new Refused("手机号码格式错误");
        }
        BigDecimal used;
        if (usedBonus == null || usedBonus.trim().isEmpty()) {
            used = payType == Bill.USEDBONUS ? b.total : BigDecimal.ZERO;
        } else {
            used = parseMoney(usedBonus, "抵扣金额");
        }
        if (used.compareTo(b.total) > 0) {
            throw new Refused("抵扣金额不能大于账单金额");
        }
        if (payType == Bill.USEDBONUS && used.compareTo(b.total) != 0) {
            throw new Refused("红包支付须全额抵扣");
        }
        b.payType = payType;
        b.memberMobile = mobile;
        b.usedBonus = used;
        b.totalFee = b.total.subtract(used);
        if (payType == Bill.CASH) {
            b.state = Bill.WAIT_BONUS;   // the cashier confirms the cash with giveBonus
        } else {
            settle(b, now);
        }
    }

    private void settle(Bill b, long now) {
        b.state = Bill.HAS_PAY;
        b.payTime = now;
        b.gainedBonus = bonusFor(b, b.usedBonus);
    }

    private void doCancel(Bill b) throws Refused {
        if (b.state != Bill.WAIT_PAY && b.state != Bill.WAIT_CODE) {
            throw new Refused("账单" + STATE_NAMES[b.state] + "，不能取消");
        }
        b.state = Bill.HAS_CANCEL;
    }

    /** bonus the customer gains: (bonus money - used bonus) x return rate */
    private static BigDecimal bonusFor(Bill b, BigDecimal used) {
        BigDecimal base = b.bonusMoney.subtract(used);
        if (base.signum() < 0) {
            base = BigDecimal.ZERO;
        }
        return base.multiply(b.returnPercent).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    // ---------------------------------------------------------------- bills

    private synchronized Object create(Call call) throws Refused {
        Operator op = merchant.operator(call);
        merchant.useUpdToken(call);
        if (!"1".equals(op.checkout)) {
            throw new Refused("您没有收款权限");
        }
        BigDecimal total = parseMoney(call.need("billTotalMoney"), "总额");
        if (total.signum() <= 0) {
            throw new Refused("总额不能为0元");
        }
        if (total.compareTo(MAX_MONEY) > 0) {
            throw new Refused("总额过大");
        }
        BigDecimal bonus = call.get("bonusMoney").isEmpty() ? total : parseMoney(call.get("bonusMoney"), "参返金额");
        if (bonus.compareTo(total) > 0) {
            throw new Refused("参返金额不能大于总额");
        }
        int preset = 0;
        if (!call.get("payType").isEmpty()) {
            preset = intParam(call, "payType", -1);
            if (preset < Bill.WEIXIN || preset > Bill.UNIONPAY) {
                throw new Refused("不支持的支付方式");
            }
        }
        Bill b = newBill(op, total, bonus, RETURN_PERCENT, System.currentTimeMillis(), null);
        b.presetPayType = preset;
        b.comment = call.get("comment").trim();
        String details = call.get("billDetailList").trim();
        if (!details.isEmpty() && !"null".equals(details)) {
            JsonArray array;
            try {
                array = JsonParser.parseString(details).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Refused("账单明细格式错误");
            }
            readParts(b, array);
            BigDecimal parts = zero(b.oilMoney).add(zero(b.nonOilMoney));
            if (!array.isEmpty() && parts.subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0) {
                throw new Refused("账单明细金额与总额不符");
            }
        }
        add(b);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billNo", b.billNo);
        m.put("tradeNo", String.valueOf(b.tradeNo));
        m.put("billState", b.state);
        m.put("createTime", time(b.createTime));
        return m;
    }

    private synchronized Object detail(Call call) throws Refused {
        merchant.operator(call);
        return detail(call.need("billNo"));
    }

    /** the stored bill as v2/vnd/bill/detail answers it (a test or a run reads it here) */
    public synchronized Map<String, Object> detail(String billNo) throws Refused {
        Bill b = bill(billNo);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billNo", b.billNo);
        m.put("tradeNo", String.valueOf(b.tradeNo));
        m.put("billState", b.state);
        m.put("stateMsg", STATE_MSGS[b.state]);
        m.put("memberMobile", b.memberMobile);
        putAmounts(m, b);
        m.put("bonusMoney", money(b.bonusMoney));
        m.put("returnPercent", b.returnPercent.stripTrailingZeros().toPlainString());
        m.put("payType", payType(b));
        m.put("comment", b.comment);
        m.put("createUserName", b.makerName);
        m.put("createTime", time(b.createTime));
        m.put("payEndTime", time(b.payEndTime));
        m.put("payTime", b.payTime == 0 ? "" : time(b.payTime));
        m.put("oilType", String.join(",", b.oilTypes));
        m.put("oilMoney", moneyOrEmpty(b.oilMoney));
        m.put("nonOilType", b.nonOilType);
        m.put("nonOilMoney", moneyOrEmpty(b.nonOilMoney));
        m.put("refundableMoney", money(b.refundable()));
        m.put("refundFlag", b.refundable().signum() > 0 ? "1" : "0");
        return m;
    }

    private synchronized Object getState(Call call) throws Refused {
        merchant.operator(call);
        Bill b = bill(call.need("billNo"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billNo", b.billNo);
        m.put("state", b.state);
        m.put("stateMsg", STATE_MSGS[b.state]);
        m.put("payType", payType(b));
        m.put("memberMobile", b.memberMobile);
        putAmounts(m, b);
        m.put("payTime", b.payTime == 0 ? "" : time(b.payTime));
        return m;
    }

    /** the cashier confirms the cash of a WAIT_BONUS bill: HAS_PAY, the bonus is granted */
    private synchronized Object giveBonus(Call call) throws Refused {
        Bill b = cashierStep(call);
        settle(b, System.currentTimeMillis());
        return new Answer(stateOf(b), "确认收款成功");
    }

    /** the cashier did not get the cash of a WAIT_BONUS bill: FAIL */
    private synchronized Object failHandle(Call call) throws Refused {
        Bill b = cashierStep(call);
        b.state = Bill.FAIL;
        return new Answer(stateOf(b), "已取消收款");
    }

    private Bill cashierStep(Call call) throws Refused {
        Operator op = merchant.operator(call);
        merchant.useUpdToken(call);
        if (!"1".equals(op.checkout)) {
            throw new Refused("您没有收款权限");
        }
        Bill b = bill(call.need("billNo"));
        if (b.state != Bill.WAIT_BONUS) {
            throw new Refused("账单" + STATE_NAMES[b.state] + "，无需确认");
        }
        return b;
    }

    private static Map<String, Object> stateOf(Bill b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billNo", b.billNo);
        m.put("state", b.state);
        m.put("stateMsg", STATE_MSGS[b.state]);
        return m;
    }

    /** state: FilterStateEnum (0 = any); isAll: 0 own, 1 the merchant's; searchKey; lastId/pageSize paging */
    private synchronized Object list(Call call) throws Refused {
        Operator op = merchant.operator(call);
        int state = intParam(call, "state", 1);
        boolean all = seesAll(op, call);
        String key = call.get("searchKey").trim();
        long lastId = longParam(call, "lastId");
        int pageSize = pageSize(call);
        List<Bill> rows = new ArrayList<>();
        for (Bill b : bills.values()) {
            if (!all && !b.makerNo.equals(op.operatorNo)) continue;
            if (!stateMatches(state, b.state)) continue;
            if (!key.isEmpty() && !(b.billNo.contains(key) || String.valueOf(b.tradeNo).contains(key)
                    || b.memberMobile.contains(key))) continue;
            if (lastId > 0 && b.tradeNo >= lastId) continue;
            rows.add(b);
        }
        rows.sort(Comparator.comparingLong((Bill b) -> b.tradeNo).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Bill b : rows.subList(0, Math.min(pageSize, rows.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("billNo", b.billNo);
            m.put("orderNo", String.valueOf(b.tradeNo));
            m.put("billState", b.state);
            m.put("billTotalMoney", money(b.total));
            m.put("memberMobile", b.memberMobile);
            m.put("createUserName", b.makerName);
            m.put("createTime", time(b.createTime));
            m.put("originalBillno", "");
            m.put("refundFlag", b.refunds.isEmpty() ? "0" : "1");
            m.put("refundStatusText", b.refunds.isEmpty() ? ""
                    : b.refundable().signum() > 0 ? "部分退款" : "已退款");
            out.add(m);
        }
        return out;
    }

    private static boolean stateMatches(int filter, int state) {
        switch (filter) {
            case 2:
                return state == Bill.WAIT_PAY || state == Bill.WAIT_CODE || state == Bill.WAIT_BONUS;
            case 3:
                return state == Bill.HAS_PAY;
            case 4:
                return state == Bill.HAS_CANCEL || state == Bill.FAIL;
            default:
                return true;   // 1 全部状态, and the search's 0
        }
    }

    // ---------------------------------------------------------------- refunds

    /** dateType: TimeEnum (0 = any time); isAll: 0 own refunds, 1 the merchant's; searchKey; paging by the refund's orderNo */
    private synchronized Object refundList(Call call) throws Refused {
        Operator op = merchant.operator(call);
        int dateType = intParam(call, "dateType", 1);
        boolean all = seesAll(op, call);
        String key = call.get("searchKey").trim();
        long lastId = longParam(call, "lastId");
        int pageSize = pageSize(call);
        long since = 0;
        LocalDate today = LocalDate.now();
        if (dateType == 1) {
            since = startOf(today);
        } else if (dateType == 2) {
            since = startOf(today.minusDays(6));
        } else if (dateType == 3) {
            since = startOf(today.minusDays(29));
        }
        List<Refund> rows = new ArrayList<>();
        for (Refund r : refunds.values()) {
            if (!all && !r.operatorNo.equals(op.operatorNo)) continue;
            if (r.time < since) continue;
            if (!key.isEmpty() && !(r.refundBillNo.contains(key) || r.bill.billNo.contains(key)
                    || String.valueOf(r.orderNo).contains(key) || r.bill.memberMobile.contains(key))) continue;
            if (lastId > 0 && r.orderNo >= lastId) continue;
            rows.add(r);
        }
        rows.sort(Comparator.comparingLong((Refund r) -> r.orderNo).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Refund r : rows.subList(0, Math.min(pageSize, rows.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("billNo", r.refundBillNo);
            m.put("orderNo", String.valueOf(r.orderNo));
            m.put("billState", r.bill.state);
            m.put("billTotalMoney", money(r.money));
            m.put("memberMobile", r.bill.memberMobile);
            m.put("createUserName", r.operatorName);
            m.put("createTime", time(r.time));
            m.put("originalBillno", r.bill.billNo);
            m.put("refundFlag", "1");
            m.put("refundStatusText", "退款成功");
            out.add(m);
        }
        return out;
    }

    private synchronized Object refundRecord(Call call) throws Refused {
        merchant.operator(call);
        Bill b = bill(call.need("billNo"));
        List<Refund> list = new ArrayList<>(b.refunds);
        Collections.reverse(list);   // newest first
        List<Map<String, Object>> records = new ArrayList<>();
        for (Refund r : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("createUser", r.operatorName);
            m.put("refundTotalMoney", money(r.money));
            m.put("refundBillNo", r.refundBillNo);
            m.put("refundTime", time(r.time));
            records.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billNo", b.billNo);
        m.put("refundableMoney", money(b.refundable()));
        m.put("refundRecord", records);
        return m;
    }

    /** sends a 4-digit code for refunding refundMoney of billNo (SMS key "refund:"+billNo) */
    private synchronized Object refundCode(Call call) throws Refused {
        Operator op = merchant.operator(call);
        Bill b = refundableBill(op, call);
        BigDecimal amount = refundMoney(b, call);
        codeMoney.put(b.billNo, amount);
        merchant.sms.send("refund:" + b.billNo);
        return new Answer(null, "验证码已发送");
    }

    private synchronized Object refund(Call call) throws Refused {
        Operator op = merchant.operator(call);
        merchant.useUpdToken(call);
        Bill b = refundableBill(op, call);
        BigDecimal amount = refundMoney(b, call);
        BigDecimal asked = codeMoney.get(b.billNo);
        if (asked != null && asked.compareTo(amount) != 0) {
            throw new Refused("退款金额与获取验证码时的金额不一致");
        }
        merchant.sms.check("refund:" + b.billNo, call.get("verifyCode"));
        codeMoney.remove(b.billNo);
        Refund r = doRefund(b, op, amount, call.get("refundComment").trim(), System.currentTimeMillis());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("refundBillNo", r.refundBillNo);
        m.put("billNo", b.billNo);
        m.put("mobile", b.memberMobile);
        m.put("billTotalMoney", money(r.money));
        m.put("payType", b.payType);
        m.put("totalFee", money(r.actual));
        m.put("gainedBonus", money(r.gainedPart));
        m.put("usedBonus", money(r.usedPart));
        m.put("message", r.comment);
        m.put("refundableMoney", money(b.refundable()));
        return new Answer(m, "退款成功");
    }

    private Bill refundableBill(Operator op, Call call) throws Refused {
        if (!"1".equals(op.refund)) {
            throw new Refused("您没有退款权限");
        }
        Bill b = bill(call.need("billNo"));
        if (b.state != Bill.HAS_PAY) {
            throw new Refused("账单" + STATE_NAMES[b.state] + "，不能退款");
        }
        return b;
    }

    private static BigDecimal refundMoney(Bill b, Call call) throws Refused {
        BigDecimal amount = parseMoney(call.need("refundMoney"), "退款金额");
        if (amount.signum() <= 0) {
            throw new Refused("退款金额须大于0");
        }
        if (amount.compareTo(b.refundable()) > 0) {
            throw new Refused("退款金额不能大于可退金额" + money(b.refundable()) + "元");
        }
        return amount;
    }

    /** splits the refund over the bill's used and gained bonus in proportion; the last refund takes the rest */
    private Refund doRefund(Bill b, Operator op, BigDecimal amount, String comment, long now) {
        Refund r = new Refund();
        r.bill = b;
        r.operatorNo = op.operatorNo;
        r.operatorName = op.name;
        r.money = amount;
        r.comment = comment;
        r.time = now;
        if (amount.compareTo(b.refundable()) == 0) {
            BigDecimal used = b.usedBonus, gained = b.gainedBonus;
            for (Refund old : b.refunds) {
                used = used.subtract(old.usedPart);
                gained = gained.subtract(old.gainedPart);
            }
            r.usedPart = used.max(BigDecimal.ZERO);
            r.gainedPart = gained.max(BigDecimal.ZERO);
        } else {
            r.usedPart = b.usedBonus.multiply(amount).divide(b.total, 2, RoundingMode.HALF_UP);
            r.gainedPart = b.gainedBonus.multiply(amount).divide(b.total, 2, RoundingMode.HALF_UP);
        }
        r.usedPart = r.usedPart.min(amount);
        r.actual = amount.subtract(r.usedPart);
        r.orderNo = nextRefundNo++;
        r.refundBillNo = "TK" + STAMP.format(local(now)) + String.format("%04d", ++serial % 10000);
        while (refunds.containsKey(r.refundBillNo)) {
            r.refundBillNo = "TK" + STAMP.format(local(now)) + String.format("%04d", ++serial % 10000);
        }
        b.refunds.add(r);
        refunds.put(r.refundBillNo, r);
        return r;
    }

    /** NewRefundDetail: the refund (billNo = its refund bill number) and its original bill */
    private synchronized Object refundInfo(Call call) throws Refused {
        merchant.operator(call);
        Refund r = refundOf(call.need("billNo"));
        Bill b = r.bill;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("refundBillNo", r.refundBillNo);
        m.put("refundTime", time(r.time));
        m.put("refundTotalMoney", money(r.money));
        m.put("refundBonus", money(r.gainedPart));
        m.put("refundDeductBonus", money(r.usedPart));
        m.put("refundActualMoney", money(r.actual));
        m.put("refundStateText", "退款成功");
        m.put("refundCreateUser", r.operatorName);
        m.put("refundMemberMobile", b.memberMobile);
        m.put("refundComment", r.comment);
        m.put("billNo", b.billNo);
        m.put("createUser", b.makerName);
        m.put("payType", b.payType);
        putAmounts(m, b);
        m.put("bonusMoney", money(b.bonusMoney));
        m.put("oilMoney", moneyOrEmpty(b.oilMoney));
        m.put("nonOilMoney", moneyOrEmpty(b.nonOilMoney));
        m.put("billCreateTime", time(b.createTime));
        return m;
    }

    /** RefundDetailBean: as refundInfo with that bean's names */
    private synchronized Object refundDetail(Call call) throws Refused {
        merchant.operator(call);
        Refund r = refundOf(call.need("billNo"));
        Bill b = r.bill;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("refundBillNo", r.refundBillNo);
        m.put("refundCreateUser", r.operatorName);
        m.put("refundCreateTime", time(r.time));
        m.put("refundBillTotalMoney", money(r.money));
        m.put("refundTotalFee", money(r.actual));
        m.put("refundUsedBonus", money(r.usedPart));
        m.put("refundGainedBonus", money(r.gainedPart));
        m.put("refundStatusText", "退款成功");
        m.put("refundComment", r.comment);
        m.put("billNo", b.billNo);
        m.put("payType", b.payType);
        m.put("createUser", b.makerName);
        m.put("memberMobile", b.memberMobile);
        putAmounts(m, b);
        m.put("bonusMonqy", money(b.bonusMoney));
        m.put("oilMoney", moneyOrEmpty(b.oilMoney));
        m.put("nonOilMoney", moneyOrEmpty(b.nonOilMoney));
        m.put("createTime", time(b.createTime));
        return m;
    }

    /** by refund bill number; an original bill number stands for its latest refund */
    private Refund refundOf(String no) throws Refused {
        Refund r = refunds.get(no);
        if (r == null) {
            Bill b = bills.get(no);
            if (b != null && !b.refunds.isEmpty()) {
                r = b.refunds.get(b.refunds.size() - 1);
            }
        }
        if (r == null) {
            throw new Refused("退款单不存在");
        }
        return r;
    }

    // ---------------------------------------------------------------- today's totals

    /** the operator's bills settled today: count, cash and platform sums of the bill totals, bonus granted */
    private synchronized Object dailyBillSum(Call call) throws Refused {
        Operator op = merchant.operator(call);
        long since = startOf(LocalDate.now());
        int count = 0;
        BigDecimal cash = BigDecimal.ZERO, platform = BigDecimal.ZERO, bonus = BigDecimal.ZERO;
        for (Bill b : bills.values()) {
            if (b.state != Bill.HAS_PAY || !b.makerNo.equals(op.operatorNo) || b.payTime < since) continue;
            count++;
            if (b.payType == Bill.CASH) {
                cash = cash.add(b.total);
            } else {
                platform = platform.add(b.total);
            }
            bonus = bonus.add(b.gainedBonus);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billNum", String.valueOf(count));
        m.put("billCashSum", money(cash));
        m.put("billPlatformSum", money(platform));
        m.put("billMoneySum", money(bonus));
        return m;
    }

    // ---------------------------------------------------------------- helpers

    private Bill bill(String billNo) throws Refused {
        Bill b = billNo == null ? null : bills.get(billNo.trim());
        if (b == null) {
            throw new Refused("账单不存在");
        }
        return b;
    }

    private Bill newBill(Operator maker, BigDecimal total, BigDecimal bonus, BigDecimal percent, long created,
                         String billNo) {
        Bill b = new Bill();
        b.makerNo = maker.operatorNo;
        b.makerName = maker.name;
        b.vendorName = maker.vendorName;
        b.total = total;
        b.bonusMoney = bonus;
        b.returnPercent = percent;
        b.createTime = created;
        b.payEndTime = created + PAY_WINDOW_MS;
        b.tradeNo = nextTradeNo++;
        if (billNo == null) {
            do {
                billNo = STAMP.format(local(created)) + String.format("%04d", ++serial % 10000);
            } while (bills.containsKey(billNo));
        }
        b.billNo = billNo;
        return b;
    }

    private void add(Bill b) {
        bills.put(b.billNo, b);
    }

    /** the app's billDetailList: oil entries (goods of type 1) then at most one non-oil entry with its kind in goodsMemo */
    private void readParts(Bill b, JsonArray array) throws Refused {
        for (JsonElement e : array) {
            if (!e.isJsonObject()) {
                throw new Refused("账单明细格式错误");
            }
            JsonObject o = e.getAsJsonObject();
            int goodsId = o.has("goodsId") ? o.get("goodsId").getAsInt() : 0;
            BigDecimal money = parseMoney(o.has("goodsMoney") ? o.get("goodsMoney").getAsString() : "0", "商品金额");
            String memo = o.has("goodsMemo") ? o.get("goodsMemo").getAsString().trim() : "";
            String[] g = goods.get(goodsId);
            boolean nonOil = g != null ? "2".equals(g[1]) : !memo.isEmpty();
            if (nonOil) {
                b.nonOilMoney = zero(b.nonOilMoney).add(money);
                b.nonOilType = memo.isEmpty() && g != null ? g[0] : memo;
            } else {
                b.oilMoney = zero(b.oilMoney).add(money);
                b.oilTypes.add(g != null ? g[0] : String.valueOf(goodsId));
            }
        }
    }

    /** goods of the seed (the log-in's goodsList): goodsId -> name and goodsType */
    private void readGoods(JsonObject seed) {
        JsonElement list = seed.has("goods") ? seed.get("goods") : seed.get("goodsList");
        if (list == null || !list.isJsonArray()) {
            return;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("goodsId")) {
                goods.put(o.get("goodsId").getAsInt(), new String[]{
                        o.has("goodsName") ? o.get("goodsName").getAsString() : "",
                        o.has("goodsType") ? o.get("goodsType").getAsString() : "1"});
            }
        }
    }

    /**
     * "bills": [{billNo?, maker, minutesAgo, billTotalMoney, bonusMoney?, returnPercent?, payType?,
     * state, usedBonus?, memberMobile?, payMinutesAgo?, comment?, billDetailList?}], each state reached
     * through the same steps as a live bill; "refunds": [{billNo, operator, minutesAgo, refundMoney, comment?}].
     */
    private void loadSeed(JsonObject seed, long now) throws Refused {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has("bills")) {
            for (JsonElement e : seed.getAsJsonArray("bills")) {
                list.add(e.getAsJsonObject());
            }
        }
        // oldest first, so trade numbers grow with the creation time
        list.sort(Comparator.comparingLong((JsonObject o) -> -o.get("minutesAgo").getAsLong()));
        for (JsonObject o : list) {
            Operator maker = merchant.operatorByNo(o.get("maker").getAsString());
            if (maker == null) {
                throw new Refused("unknown maker " + o.get("maker"));
            }
            BigDecimal total = parseMoney(o.get("billTotalMoney").getAsString(), "billTotalMoney");
            long created = now - o.get("minutesAgo").getAsLong() * 60000L;
            Bill b = newBill(maker, total,
                    o.has("bonusMoney") ? parseMoney(o.get("bonusMoney").getAsString(), "bonusMoney") : total,
                    o.has("returnPercent") ? new BigDecimal(o.get("returnPercent").getAsString()) : RETURN_PERCENT,
                    created, o.has("billNo") ? o.get("billNo").getAsString() : null);
            b.comment = o.has("comment") ? o.get("comment").getAsString() : "";
            if (o.has("billDetailList")) {
                readParts(b, o.getAsJsonArray("billDetailList"));
            }
            int state = o.get("state").getAsInt();
            int payType = o.has("payType") ? o.get("payType").getAsInt() : 0;
            long paid = o.has("payMinutesAgo") ? now - o.get("payMinutesAgo").getAsLong() * 60000L : created;
            String mobile = o.has("memberMobile") ? o.get("memberMobile").getAsString() : "";
            String used = o.has("usedBonus") ? o.get("usedBonus").getAsString() : null;
            switch (state) {
                case Bill.WAIT_PAY:
                    b.presetPayType = payType;
                    break;
                case Bill.WAIT_CODE:
                    b.presetPayType = payType;
                    b.state = Bill.WAIT_CODE;
                    break;
                case Bill.WAIT_BONUS:
                case Bill.FAIL:
                    doPay(b, Bill.CASH, mobile, used, paid, false);
                    if (state == Bill.FAIL) {
                        b.state = Bill.FAIL;
                    }
                    break;
                case Bill.HAS_PAY:
                    doPay(b, payType, mobile, used, paid, false);
                    if (b.state == Bill.WAIT_BONUS) {
                        settle(b, paid);
                    }
                    break;
                case Bill.HAS_CANCEL:
                    doCancel(b);
                    break;
                default:
                    throw new Refused("bad state " + state);
            }
            add(b);
        }
        List<JsonObject> seedRefunds = new ArrayList<>();
        if (seed.has("refunds")) {
            for (JsonElement e : seed.getAsJsonArray("refunds")) {
                seedRefunds.add(e.getAsJsonObject());
            }
        }
        seedRefunds.sort(Comparator.comparingLong((JsonObject o) -> -o.get("minutesAgo").getAsLong()));
        for (JsonObject o : seedRefunds) {
            Bill b = bill(o.get("billNo").getAsString());
            Operator op = merchant.operatorByNo(o.get("operator").getAsString());
            if (op == null || b.state != Bill.HAS_PAY) {
                throw new Refused("bad refund of " + b.billNo);
            }
            BigDecimal amount = parseMoney(o.get("refundMoney").getAsString(), "refundMoney");
            if (amount.signum() <= 0 || amount.compareTo(b.refundable()) > 0) {
                throw new Refused("refund over the refundable money of " + b.billNo);
            }
            doRefund(b, op, amount, o.has("comment") ? o.get("comment").getAsString() : "",
                    now - o.get("minutesAgo").getAsLong() * 60000L);
        }
    }

    /** whole merchant only for isAll 1 and an operator allowed to see others' bills */
    private static boolean seesAll(Operator op, Call call) throws Refused {
        return intParam(call, "isAll", 0) == 1 && "1".equals(op.queryOthers);
    }

    private static int pageSize(Call call) throws Refused {
        int n = intParam(call, "pageSize", 20);
        return Math.max(1, Math.min(n, 100));
    }

    private static int intParam(Call call, String name, int absent) throws Refused {
        String v = call.get(name).trim();
        if (v.isEmpty()) {
            return absent;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refused("参数" + name + "格式错误");
        }
    }

    /** a paging cursor: "0" or absent = from the top */
    private static long longParam(Call call, String name) throws Refused {
        String v = call.get(name).trim();
        if (v.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Refused("参数" + name + "格式错误");
        }
    }

    /** money to two decimals; a non-number or a negative amount is refused */
    private static BigDecimal parseMoney(String s, String what) throws Refused {
        BigDecimal v;
        try {
            v = new BigDecimal(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refused(what + "格式错误");
        }
        if (v.signum() < 0) {
            throw new Refused(what + "不能为负数");
        }
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal zero(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    /** the bill's total, the bonus used on it, the fee paid and the bonus it gained */
    private static void putAmounts(Map<String, Object> m, Bill b) {
        m.put("billTotalMoney", money(b.total));
        m.put("usedBonus", money(usedBonus(b)));
        m.put("totalFee", money(totalFee(b)));
        m.put("gainedBonus", money(gainedBonus(b)));
    }

    private static String moneyOrEmpty(BigDecimal v) {
        return v == null ? "" : money(v);
    }

    private static String money(BigDecimal v) {
        return zero(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** used bonus once the customer paid (cash waiting or settled), else 0 */
    private static BigDecimal usedBonus(Bill b) {
        return b.state == Bill.WAIT_BONUS || b.state == Bill.HAS_PAY ? b.usedBonus : BigDecimal.ZERO;
    }

    /** what the customer pays: the total while waiting, the paid money once paid, 0 when cancelled or failed */
    private static BigDecimal totalFee(Bill b) {
        switch (b.state) {
            case Bill.WAIT_BONUS:
            case Bill.HAS_PAY:
                return b.totalFee;
            case Bill.HAS_CANCEL:
            case Bill.FAIL:
                return BigDecimal.ZERO;
            default:
                return b.total;
        }
    }

    /** the granted bonus once settled; before that what the bill would give */
    private static BigDecimal gainedBonus(Bill b) {
        switch (b.state) {
            case Bill.HAS_PAY:
                return b.gainedBonus;
            case Bill.WAIT_BONUS:
                return bonusFor(b, b.usedBonus);
            case Bill.HAS_CANCEL:
            case Bill.FAIL:
                return BigDecimal.ZERO;
            default:
                return bonusFor(b, BigDecimal.ZERO);
        }
    }

    private static int payType(Bill b) {
        return b.payType != 0 ? b.payType : b.presetPayType;
    }

    private static LocalDateTime local(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    private static String time(long millis) {
        return TIME.format(local(millis));
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
