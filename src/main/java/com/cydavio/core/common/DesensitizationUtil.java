package com.cydavio.core.common;

import cn.hutool.core.util.StrUtil;
import com.cydavio.core.common.hoenum.DesensitizationType;

/**
 * Hides characters with '*'. The middle rules hide as many characters as their type's value,
 * starting at (length - count) / 2; a string no longer than the count becomes all '*'.
 */
public class DesensitizationUtil {

    public static String mobileEncrypt(String s) {
        return middle(s, DesensitizationType.MOBILE.getValue());
    }

    public static String idEncrypt(String s) {
        return middle(s, DesensitizationType.ID_CARD.getValue());
    }

    public static String idPassport(String s) {
        return middle(s, DesensitizationType.PASSPORT.getValue());
    }

    /** Hides the first n characters. */
    public static String left(String s, int n) {
        return StrUtil.hide(s, 0, n);
    }

    /** Hides the last n characters. */
    public static String right(String s, int n) {
        return StrUtil.hide(s, s.length() - n, s.length());
    }

    private static String middle(String s, int n) {
        int start = (s.length() - n) / 2;
        return StrUtil.hide(s, start, start + n);
    }
}
