/*
 * Carries all of Apache Commons Lang StringUtils under the project's own package and adds nothing
 * to it.
 */
package com.cydavio.common.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
