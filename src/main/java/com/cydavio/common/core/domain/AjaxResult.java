/*
 * Response body built as a map, so it serialises as a flat JSON object with the keys code, msg and
 * data.
 */
package com.cydavio.common.core.domain;

import java.util.HashMap;

public class AjaxResult extends HashMap<String, Object> {

    public AjaxResult(int code, String msg, Object data) {
        put("code", code);
        put("msg", msg);
        put("data", data);
    }
}
