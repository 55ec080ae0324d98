/*
 * Keeps one Volley queue for the process behind the class lock. init replaces that queue,
 * getRequestQueue creates it lazily for addRequest, and cancelAll cancels by tag on whatever queue
 * is current.
 */
package com.pridezo.vendor.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pridezo.vendor.app.AppApplication;

/**
 * 全局唯一的Volley请求队列。请求以tag(一般是发起请求的Activity)加入，
 * 页面销毁时用同一个tag取消还没有回来的请求。
 */
public class RequestManager {

    /**
     * Guarded by the RequestManager class lock; null until init or the first addRequest.
     */
    private static RequestQueue mRequestQueue;

    private RequestManager() {
    }

    /**
     * 由AppApplication.onCreate调用，为当前Application建立新的队列；旧队列的线程随之停止。
     */
    public static synchronized void init(Context context) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * 取请求队列，尚未初始化时用Application Context创建
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // init is synchronized on the same class lock, which this thread already holds, so the
            // call re-enters it.
            init(AppApplication.getContext());
        }
        return mRequestQueue;
    }

    /**
     * 加入请求，tag为null时不设置tag(这样的请求无法按tag取消)
     */
    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    /**
     * 取消tag下所有未完成的请求，被取消的请求不再回调
     */
    public static void cancelAll(Object tag) {
        RequestQueue queue;
        synchronized (RequestManager.class) {
            // Only the read is locked, and cancelling runs outside the lock. Before any queue
            // exists there is nothing to cancel, so the call does nothing.
            queue = mRequestQueue;
        }
        if (queue != null && tag != null) {
            queue.cancelAll(tag);
        }
    }
}
