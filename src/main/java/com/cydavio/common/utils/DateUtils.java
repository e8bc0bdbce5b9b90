/*
 * Formats a date by pattern, building a new SimpleDateFormat on each call so concurrent callers
 * share no formatter.
 */
package com.cydavio.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String parseDateToStr(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }
}
