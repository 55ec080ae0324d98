/*
 * Adds the token saved in shared preferences as a token URL parameter, and leaves it out when the
 * stored value is the empty default.
 */
package com.pridezo.vendor.volley;

import com.pridezo.vendor.app.AppApplication;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;

public class TokenParams extends RequestParams {
    public TokenParams() {
        String token = (String) SharedUtil.getSP(AppApplication.getContext(), Constants.token, "");
        if (!token.equals(""))
            urlParams.put("token", token);
    }

}
