/*
 * Maps a Volley error to one of three string resources. It tests for a server status before a
 * network failure, so an error that carries an error status wins.
 */
package com.pridezo.vendor.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.app.AppApplication;

/**
 * 把Volley的错误转成给用户看的提示文字
 */
public class VolleyErrorHelper {

    private VolleyErrorHelper() {
    }

    /**
     * 超时、连不上网络 -> no_internet；服务器出错 -> generic_server_down；其它 -> generic_error
     */
    public static String getMessage(Object error, Context context) {
        if (context == null) {
            // A null context falls back to the application context, so callers without a screen
            // still get text.
            context = AppApplication.getContext();
        }
        int resId;
        // Order matters: a NetworkError whose response has status 503 is reported as
        // generic_server_down, not no_internet.
        if (isServerProblem(error)) {
            resId = R.string.generic_server_down;
        } else if (isNetworkProblem(error)) {
            resId = R.string.no_internet;
        } else {
            resId = R.string.generic_error;
        }
        return context.getResources().getString(resId);
    }

    /**
     * 超时或网络不通(没有收到服务器的应答)
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof TimeoutError) || (error instanceof NoConnectionError)
                || (error instanceof NetworkError);
    }

    /**
     * 服务器应答了错误的HTTP状态(4xx/5xx)
     */
    private static boolean isServerProblem(Object error) {
        if ((error instanceof ServerError) || (error instanceof AuthFailureError)) {
            return true;
        }
        if (error instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) error;
            // Any other VolleyError counts only when it has a response with status 400 or higher,
            // so a ParseError with no response ends up as generic_error.
            return volleyError.networkResponse != null && volleyError.networkResponse.statusCode >= 400;
        }
        // Objects that aren't VolleyErrors, null included, are never server problems.
        return false;
    }
}
