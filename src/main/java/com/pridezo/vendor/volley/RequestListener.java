/*
 * Callback for string responses, with separate hooks for success, a Volley error and other
 * responses.
 */
package com.pridezo.vendor.volley;

import com.android.volley.VolleyError;

public interface RequestListener {
	public void requestSuccess(String response);

	public void requestError(VolleyError error);

	public void requestOther(String response);
}
