// Stand-in for the SMS gateway: keeps and prints each code it "sends".
package merchantapi;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SmsGateway {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> live = new HashMap<>();   // key -> code not yet used
    private final Map<String, String> sent = new HashMap<>();   // key -> last code sent

    /** a new 4-digit code for key (mobile no., or e.g. "refund:"+billNo); printed; returned */
    public synchronized String send(String key) {
        String code = String.format("%04d", random.nextInt(10000));
        live.put(key, code);
        sent.put(key, code);
        System.out.println("[sms] " + key + " <- " + code);
        return code;
    }

    /** wrong/absent -> Refused("验证码错误"); a right code is spent */
    public synchronized void check(String key, String code) throws Refused {
        String want = live.get(key);
        if (want == null || code == null || !want.equals(code.trim())) {
            throw new Refused("验证码错误");
        }
        live.remove(key);
    }

    /** the last code sent to key, null if none */
    public synchronized String last(String key) {
        return sent.get(key);
    }
}
