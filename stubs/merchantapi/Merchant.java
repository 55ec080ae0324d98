// Stand-in for the merchant API server: all its in-memory state except bills
// (operators, log-in tokens, one-time updTokens, the SMS gateway).
package merchantapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Merchant {
    public final SmsGateway sms = new SmsGateway();

    private final Map<String, Operator> operators = new LinkedHashMap<>(); // by operatorNo
    private final Map<String, Operator> tokens = new HashMap<>();          // token -> operator
    private final Set<String> updTokens = new HashSet<>();                 // issued, unused

    /** operators from the seed's "operators" array */
    Merchant(JsonObject seed) {
        if (seed.has("operators")) {
            for (JsonElement e : seed.getAsJsonArray("operators")) {
                JsonObject o = e.getAsJsonObject();
                Operator op = new Operator();
                op.operatorId = str(o, "operatorId");
                op.operatorNo = str(o, "operatorNo");
                op.name = str(o, "name");
                op.mobileNo = str(o, "mobileNo");
                op.passwordMd5 = str(o, "passwordMd5").toLowerCase();
                op.vendorName = str(o, "vendorName");
                op.vendorThumbnail = str(o, "vendorThumbnail");
                op.checkout = str(o, "checkout");
                op.queryOthers = str(o, "queryOthers");
                op.refund = str(o, "refund");
                op.fullBillBonusFlag = str(o, "fullBillBonusFlag");
                op.loginCheck = o.has("loginCheck") ? o.get("loginCheck").getAsInt() : 0;
                op.voiceSwitch = o.has("voiceSwitch") ? o.get("voiceSwitch").getAsInt() : 0;
                operators.put(op.operatorNo, op);
            }
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** by the call's "token" param; unknown/absent -> Refused(2, ...) */
    public synchronized Operator operator(Call call) throws Refused {
        Operator op = tokens.get(call.get("token"));
        if (op == null) {
            throw new Refused(2, "登录已失效，请重新登录", null);
        }
        return op;
    }

    /** null if none */
    public synchronized Operator operatorByNo(String operatorNo) {
        return operators.get(operatorNo);
    }

    public synchronized Collection<Operator> operators() {
        return Collections.unmodifiableList(new ArrayList<>(operators.values()));
    }

    /** a fresh log-in token for op */
    synchronized String newToken(Operator op) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, op);
        return token;
    }

    /** the token stops working */
    synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    /** a new one-time token for a sensitive change */
    synchronized String newUpdToken() {
        String t = UUID.randomUUID().toString().replace("-", "");
        updTokens.add(t);
        return t;
    }

    /** the call's "updToken" must be issued and unused; it is then spent */
    public synchronized void useUpdToken(Call call) throws Refused {
        if (!updTokens.remove(call.get("updToken"))) {
            throw new Refused("操作已过期，请重试");
        }
    }
}
