/*
 * Callback pair receiving either a response of type T or a Volley error.
 */
package com.pridezo.vendor.volley;

import com.android.volley.VolleyError;

public interface RequestJsonListener<T> {
    public void requestSuccess(T response);

    public void requestError(VolleyError error);
}
