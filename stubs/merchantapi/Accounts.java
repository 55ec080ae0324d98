// Stand-in for the merchant API server: staff accounts (log-in with its SMS/voice and first
// log-in checks, codes, password and mobile changes, update tokens, log-out).
package merchantapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class Accounts {
    private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    /** CodeTypeEnum */
    private static final String FIND_PASSWORD = "1", CHANGE_TEL = "2";

    private final Merchant merchant;
    private final String companyId;
    private final JsonArray extraPayType;
    private final JsonArray goods;
    /** codes checked by v2/vc/verify, kept for the regainPassword that follows: mobile -> code */
    private final Map<String, String> verified = new HashMap<>();

    Accounts(Merchant merchant, JsonObject seed) {
        this.merchant = merchant;
        JsonObject m = seed.has("merchant") ? seed.getAsJsonObject("merchant") : new JsonObject();
        companyId = m.has("companyId") ? m.get("companyId").getAsString() : "";
        extraPayType = seed.has("extraPayType") ? seed.getAsJsonArray("extraPayType") : new JsonArray();
        goods = seed.has("goods") ? seed.getAsJsonArray("goods") : new JsonArray();
    }

    void register(Map<String, Route> routes) {
        routes.put("v2/vnd/login/edge", this::login);
        routes.put("v2/vnd/login/smsCode", call -> loginCode(call, false));
        routes.put("v2/vnd/login/voiceVerify", call -> loginCode(call, true));
        routes.put("v2/vc/newSmsCode", this::newSmsCode);
        routes.put("v2/vc/verify", this::verify);
        routes.put("v2/vnd/regainPassword", this::regainPassword);
        routes.put("v2/updToken", call -> {
            merchant.operator(call);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("updToken", merchant.newUpdToken());
            return data;
        });
        routes.put("v2/vnd/updatePassword", this::updatePassword);
        routes.put("v2/vnd/updateMobileNo", this::updateMobileNo);
        routes.put("v2/logout", call -> {
            merchant.operator(call);
            merchant.dropToken(call.get("token"));
            return new Answer(null, "已退出登录");
        });
    }

    /** operatorNo + password (MD5); verifyCode for check 100; newPassword (MD5) for check 102 */
    private Object login(Call call) throws Refused {
        Operator op = byPassword(call);
        if (op.loginCheck == 100) {
            String code = call.get("verifyCode");
            if (code.isEmpty()) {
                // the code goes out with this answer; the screen counts down before offering another
                merchant.sms.send(op.mobileNo);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("voiceSwitch", op.voiceSwitch);
                throw new Refused(100, "为保障帐号安全，本次登录需验证，验证码已发送至" + mask(op.mobileNo), data);
            }
            merchant.sms.check(op.mobileNo, code);
        } else if (op.loginCheck == 102) {
            String newPassword = call.get("newPassword");
            if (newPassword.isEmpty()) {
                throw new Refused(102, "首次登录，请修改密码", null);
            }
            setPassword(op, newPassword);
            op.loginCheck = 0;
        }
        if (!"1".equals(op.checkout)) {
            // the profile without a session: the app shows the message and stays on the log-in screen
            return new Answer(profile(op, call, ""), "该账号无收款权限，请联系管理员");
        }
        return new Answer(profile(op, call, merchant.newToken(op)), "登录成功");
    }

    /** v2/vnd/login/smsCode and voiceVerify: operatorNo + password; a new code for the check */
    private Object loginCode(Call call, boolean voice) throws Refused {
        Operator op = byPassword(call);
        if (op.loginCheck != 100) {
            throw new Refused("该帐号登录无需验证");
        }
        if (voice && op.voiceSwitch != 1) {
            throw new Refused("该帐号未开通语音验证");
        }
        merchant.sms.send(op.mobileNo);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobileNo", mask(op.mobileNo));
        return new Answer(data, (voice ? "语音验证码将拨打至" : "验证码已发送至") + mask(op.mobileNo));
    }

    /** codeType 1: operatorNo, to that operator's mobile; codeType 2: mobileNo, to that number */
    private Object newSmsCode(Call call) throws Refused {
        String codeType = call.need("codeType");
        String mobile;
        if (FIND_PASSWORD.equals(codeType)) {
            Operator op = merchant.operatorByNo(call.need("operatorNo"));
            if (op == null) {
                throw new Refused("帐号不存在");
            }
            mobile = op.mobileNo;
        } else if (CHANGE_TEL.equals(codeType)) {
            mobile = call.need("mobileNo");
            if (!MOBILE.matcher(mobile).matches()) {
                throw new Refused("手机号格式不正确");
            }
            if (byMobile(mobile) != null) {
                throw new Refused("该手机号已绑定帐号");
            }
        } else {
            throw new Refused("验证码类型错误");
        }
        merchant.sms.send(mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobileNo", mask(mobile));
        data.put("codeType", codeType);
        return new Answer(data, "验证码已发送至" + mask(mobile));
    }

    /** operatorNo + verifyCode (+ codeType 1): checks a find-password code before the new password is asked */
    private Object verify(Call call) throws Refused {
        String codeType = call.get("codeType");
        if (!codeType.isEmpty() && !FIND_PASSWORD.equals(codeType)) {
            throw new Refused("验证码类型错误");
        }
        Operator op = merchant.operatorByNo(call.need("operatorNo"));
        if (op == null) {
            throw new Refused("帐号不存在");
        }
        String code = call.need("verifyCode");
        merchant.sms.check(op.mobileNo, code);
        verified.put(op.mobileNo, code);
        return new Answer(null, "验证成功");
    }

    /** operatorNo + verifyCode + password (MD5) */
    private Object regainPassword(Call call) throws Refused {
        Operator op = merchant.operatorByNo(call.need("operatorNo"));
        if (op == null) {
            throw new Refused("帐号不存在");
        }
        String code = call.need("verifyCode");
        String password = call.need("password");
        if (code.equals(verified.get(op.mobileNo))) {
            verified.remove(op.mobileNo);
        } else {
            merchant.sms.check(op.mobileNo, code);
        }
        setPassword(op, password);
        if (op.loginCheck == 102) {
            op.loginCheck = 0;   // a password the operator chose
        }
        return new Answer(null, "密码重置成功，请使用新密码登录");
    }

    /** token + updToken + oldPassword + newPassword (MD5s) */
    private Object updatePassword(Call call) throws Refused {
        Operator op = merchant.operator(call);
        merchant.useUpdToken(call);
        if (!op.passwordMd5.equalsIgnoreCase(call.need("oldPassword"))) {
            throw new Refused("原密码错误");
        }
        setPassword(op, call.need("newPassword"));
        return new Answer(null, "密码修改成功");
    }

    /** token + updToken + mobileNo + verifyCode (sent to that number by newSmsCode codeType 2) */
    private Object updateMobileNo(Call call) throws Refused {
        Operator op = merchant.operator(call);
        merchant.useUpdToken(call);
        String mobile = call.need("mobileNo");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Refused("手机号格式不正确");
        }
        Operator owner = byMobile(mobile);
        if (owner != null && owner != op) {
            throw new Refused("该手机号已绑定帐号");
        }
        merchant.sms.check(mobile, call.need("verifyCode"));
        op.mobileNo = mobile;
        return new Answer(null, "手机号修改成功");
    }

    private Operator byPassword(Call call) throws Refused {
        Operator op = merchant.operatorByNo(call.need("operatorNo"));
        if (op == null || !op.passwordMd5.equalsIgnoreCase(call.need("password"))) {
            throw new Refused("帐号或密码错误");
        }
        return op;
    }

    private Operator byMobile(String mobile) {
        for (Operator op : merchant.operators()) {
            if (mobile.equals(op.mobileNo)) {
                return op;
            }
        }
        return null;
    }

    private static void setPassword(Operator op, String md5) throws Refused {
        if (!MD5.matcher(md5).matches()) {
            throw new Refused("密码格式不正确");
        }
        if (md5.equalsIgnoreCase(op.passwordMd5)) {
            throw new Refused("新密码不能与原密码相同");
        }
        op.passwordMd5 = md5.toLowerCase();
    }

    /** what LoginBean reads, plus the extra pay types and goods the bill screens use */
    private Map<String, Object> profile(Operator op, Call call, String token) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("operatorId", op.operatorId);
        data.put("operatorNo", op.operatorNo);
        data.put("name", op.name);
        data.put("mobileNo", op.mobileNo);
        data.put("companyId", companyId);
        data.put("vendorName", op.vendorName);
        data.put("vendorThumbnail", AppInfo.url(call, op.vendorThumbnail));
        data.put("token", token);
        data.put("checkout", op.checkout);
        data.put("billPayType", extraPayType.size() > 0 ? "1" : "0");
        data.put("queryOthers", op.queryOthers);
        data.put("refund", op.refund);
        data.put("fullBillBonusFlag", op.fullBillBonusFlag);
        // a merchant without extra pay types or goods gets no such array
        if (extraPayType.size() > 0) {
            data.put("extraPayType", extraPayType.deepCopy());
        }
        if (goods.size() > 0) {
            data.put("goodsList", goods.deepCopy());
        }
        return data;
    }

    /** 13800001001 -> 138****1001 */
    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }
}
