/*
 * Checks that JsonUtils.toJson writes an UpdateBean as versionNo, internalVersionNo,
 * hintUpdateFlag and forceUpdateFlag in that order, with the unset flags as 0. It then checks that
 * JsonUtils.object reads the same versionNo back.
 */
package com.pridezo.vendor;

import static org.junit.Assert.assertEquals;

import com.pridezo.vendor.beans.UpdateBean;
import com.pridezo.vendor.volley.JsonUtils;

import org.junit.Test;

/** the Gson helper that no screen calls yet: a value goes to JSON and back */
public class JsonUtilsTest {

    @Test
    public void toJsonSerialisesTheValue() {
        UpdateBean bean = new UpdateBean();
        bean.versionNo = "1.1.0";
        bean.internalVersionNo = 11;
        String json = JsonUtils.toJson(bean);
        assertEquals("{\"versionNo\":\"1.1.0\",\"internalVersionNo\":11,\"hintUpdateFlag\":0,\"forceUpdateFlag\":0}", json);
        assertEquals("1.1.0", JsonUtils.object(json, UpdateBean.class).versionNo);
    }
}
