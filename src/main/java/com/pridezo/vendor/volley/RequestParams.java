/*
 * Collects form fields in insertion order and hands each request its own copy.
 */
package com.pridezo.vendor.volley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，作为POST表单(x-www-form-urlencoded)提交。
 * 子类AppKeyParams、TokenParams在构造时放入appKey或token。
 */
public class RequestParams {

    /**
     * 参数表，按放入顺序提交
     */
    protected Map<String, String> urlParams = new LinkedHashMap<String, String>();

    /**
     * 放入一个参数。value为null时不提交这个参数(已有的同名参数也去掉)。
     */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            urlParams.remove(key);
        } else {
            // Replacing an existing key keeps its first position: put a, put b, then put a again
            // still submits a and then b.
            urlParams.put(key, value);
        }
    }

    /**
     * 提交用的参数表(副本)
     */
    public Map<String, String> getParams() {
        // Because this is a copy, later puts don't change a request already built from it.
        return new LinkedHashMap<String, String>(urlParams);
    }

    @Override
    public String toString() {
        return urlParams.toString();
    }
}
