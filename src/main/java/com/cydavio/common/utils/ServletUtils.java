/*
 * Gives static code the servlet request bound to the current thread.
 */
package com.cydavio.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ServletUtils {

    /**
     * The request bound to the current thread.
     */
    public static HttpServletRequest getRequest() {
        // Throws NullPointerException when no request attributes are bound to the thread, as
        // outside a request unless a test binds them through RequestContextHolder.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }
}
