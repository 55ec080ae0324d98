/*
 * Sends every API call as a form POST through the shared Volley queue and turns each answer into
 * one of three listener callbacks. All post and postSingle overloads meet in send. send builds a
 * FormRequest, shows the calling activity's progress dialog when asked, and queues the request
 * under the context's tag. Both Volley callbacks close that dialog first. On success the raw text
 * goes to dispatch, which reads results.returncode before it chooses a callback.
 */
package com.pridezo.vendor.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.LogUtil;
import com.pridezo.vendor.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST请求入口。服务器的应答格式为
 * {"results":{"returncode":N,"message":"..."},"data":...}：
 * returncode为SUCCESS_CODE时回调requestSuccess；其它returncode先把服务器的message
 * 以短Toast提示，再回调requestOther；无法解析的应答和网络错误回调requestError。
 * 请求以context为tag，RequestManager.cancelAll(context)可以取消。
 */
public class IRequest {

    /**
     * 应答成功的returncode
     */
    public static final int SUCCESS_CODE = 0;

    private IRequest() {
    }

    /**
     * 普通请求(查询类)，不显示进度框
     */
    public static void post(Context context, String url, RequestParams params, RequestListener l) {
        post(context, url, params, null, l);
    }

    /**
     * 普通请求；progressText不为null且context是BaseActivity时，请求期间显示进度框
     */
    public static void post(Context context, String url, RequestParams params, String progressText,
                            RequestListener l) {
        send(context, url, params, progressText, l, false);
    }

    /**
     * 一次性写操作(生成账单、退款、确认收款等)：不重试，不缓存
     */
    public static void postSingle(Context context, String url, RequestParams params, RequestListener l) {
        postSingle(context, url, params, null, l);
    }

    /**
     * 一次性写操作，带进度框
     */
    public static void postSingle(Context context, String url, RequestParams params, String progressText,
                                  RequestListener l) {
        send(context, url, params, progressText, l, true);
    }

    private static void send(final Context context, String url, RequestParams params, String progressText,
                             final RequestListener l, boolean single) {
        // The params are read once here, so puts made on the same RequestParams after this call
        // don't reach this request; null params mean no form fields.
        final Map<String, String> body = params == null ? null : params.getParams();
        // Both conditions are needed: a context that isn't a BaseActivity, such as the
        // Application, has no progress dialog, and a null progressText means the caller wants
        // none.
        final BaseActivity progressOwner = progressText != null && context instanceof BaseActivity
                ? (BaseActivity) context : null;

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is closed before dispatch runs, whichever callback dispatch then
                // picks.
                closeProgress(progressOwner);
                dispatch(context, response, l);
            }
        };
        // Network failures, timeouts and HTTP error statuses arrive here and never reach dispatch;
        // the dialog is closed the same way.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress(progressOwner);
                LogUtil.log_v("request error: " + error);
                if (l != null) {
                    l.requestError(error);
                }
            }
        };

        StringRequest request = new FormRequest(url, body, listener, errorListener);
        // POST的应答不缓存
        request.setShouldCache(false);
        if (single) {
            // 写操作只发一次，超时也不重发，避免重复生成或退款
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        // A finishing activity gets no dialog, although the callbacks still call closeProgress on
        // it later.
        if (progressOwner != null && !progressOwner.isFinishing()) {
            progressOwner.showProgress();
        }
        RequestManager.addRequest(request, context);
    }

    /**
     * 按returncode分发应答
     */
    private static void dispatch(Context context, String response, RequestListener l) {
        int returncode;
        String message;
        try {
            // A body that isn't JSON, or that lacks results or an integer returncode, lands in the
            // catch below, for example an HTML error page sent with status 200.
            JSONObject json = new JSONObject(response);
            JSONObject results = json.getJSONObject("results");
            returncode = results.getInt("returncode");
            // message is optional and defaults to empty, which suppresses the toast below.
            message = results.optString("message", "");
        } catch (JSONException e) {
            LogUtil.log_v("unparsable answer: " + response);
            if (l != null) {
                l.requestError(new ParseError(e));
            }
            return;
        }

        if (returncode == SUCCESS_CODE) {
            if (l != null) {
                // The listener gets the whole raw text, not the parsed object, so it must read
                // data itself.
                l.requestSuccess(response);
            }
        } else {
            // 调用方的requestOther大多不提示，服务器拒绝的原因由这里告诉用户
            if (message != null && message.trim().length() > 0) {
                // A message of only spaces is skipped. For example, returncode 3 with message "x"
                // shows the toast "x" and then calls requestOther.
                ToastUtil.showShortText(context, message);
            }
            if (l != null) {
                l.requestOther(response);
            }
        }
    }

    /**
     * activity is null when send showed no dialog, so both callbacks can call this
     * unconditionally.
     */
    private static void closeProgress(BaseActivity activity) {
        if (activity != null) {
            activity.closeProgress();
        }
    }

    /**
     * 以表单提交参数的StringRequest；应答没有声明字符集时按UTF-8解码
     */
    private static class FormRequest extends StringRequest {

        /**
         * Null when the caller gave no params.
         */
        private final Map<String, String> body;

        FormRequest(String url, Map<String, String> body, Response.Listener<String> listener,
                    Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, listener, errorListener);
            this.body = body;
        }

        /**
         * Volley form-encodes this map as the request body; with a null or empty map it sends no
         * body.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return body;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // parseCharset returns the charset named in the Content-Type header, or UTF-8 when
                // none is declared.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name falls back to the platform's default charset, so the
                // request doesn't fail.
                parsed = new String(response.data);
            }
            // Cache headers are still parsed, though send turns caching off for every request.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
