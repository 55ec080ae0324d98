// Stand-in for the merchant API server: one request as a route sees it.
package merchantapi;

import java.util.Collections;
import java.util.Map;

public final class Call {
    /** URL path without leading slashes, repeated slashes collapsed, e.g. "v2/vnd/login/edge" */
    public final String path;
    /** query string + form body, URL-decoded */
    public final Map<String, String> params;
    /** "http://127.0.0.1:PORT" of the stand-in itself */
    public final String selfUrl;

    Call(String path, Map<String, String> params, String selfUrl) {
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.selfUrl = selfUrl;
    }

    /** "" when absent */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** refuses when absent or empty */
    public String need(String name) throws Refused {
        String v = get(name);
        if (v.isEmpty()) {
            throw new Refused("缺少参数" + name);
        }
        return v;
    }

    @Override
    public String toString() {
        return path + " " + params;
    }
}
