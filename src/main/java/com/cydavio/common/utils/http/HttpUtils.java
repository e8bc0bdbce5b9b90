/*
 * Sends a form-encoded POST over HttpURLConnection and reads the whole response body back as UTF-8
 * text.
 */
package com.cydavio.common.utils.http;

import cn.hutool.http.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.util.StreamUtils;

public class HttpUtils {

    /**
     * POSTs params as a UTF-8 form, with the headers in the map's order, and returns the body.
     */
    public static String postForm(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // Caller headers are set after the default Content-Type, and setRequestProperty overwrites
        // an existing key, so a Content-Type entry in the map replaces the form default.
        headers.forEach(conn::setRequestProperty);
        try (OutputStream os = conn.getOutputStream()) {
            // Hutool joins the pairs as key=value&key=value with UTF-8 percent-encoding; closing
            // the stream here finishes the body before the response is read.
            os.write(HttpUtil.toParams(params, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or above, getInputStream throws IOException, so error bodies never
        // come back as a result.
        try (InputStream is = conn.getInputStream()) {
            return StreamUtils.copyToString(is, StandardCharsets.UTF_8);
        }
    }
}
