/*
 * Produces the MD5 digest of a string's UTF-8 bytes as hex, which is the form ExtConnUtilsTest
 * expects for the key header.
 */
package com.cydavio.common.utils.sign;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class Md5Utils {

    /**
     * 32 lowercase hex characters.
     */
    public static String hash(String s) {
        return DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
    }
}
