/*
 * Uploads files to, downloads files from, and reads objects in an Aliyun OSS bucket. The endpoint,
 * credentials and bucket name are injected by Spring through instance setters into static fields,
 * which the static methods then read. So these methods depend on the Spring bean having been
 * created first. upload and download open a new client for each call and shut it down afterwards.
 * getPDFStream instead keeps one static client, created lazily, for reuse.
 */
package com.cydavio.core.common;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.OSSObject;
import com.cydavio.common.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FileUploadUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUploadUtil.class);

    private static String endPoint;

    private static String endPointIp;

    private static String accesskeyId;

    private static String secretaccesskey;

    private static String bucketName;

    /**
     * Shared only by getPDFStream; upload and download use local clients.
     */
    private static OSSClient client;

    private FileUploadUtil() {
    }

    /**
     * Returns null instead of throwing when the client cannot be built.
     */
    public static OSSClient getOSSClient() {
        log.info("初始化OSS客户端");
        try {
            log.info("endPoint:{}, accesskeyId:{}", endPoint, accesskeyId);
            return new OSSClient(endPoint, accesskeyId, secretaccesskey);
        } catch (Exception ex) {
            log.error("获取阿里云OSS客户端对象", ex);
            return null;
        }
    }

    /**
     * 文件上传
     */
    public static Map<String, String> upload(String fileName, InputStream is) {
        Map<String, String> uploadResult = new HashMap<>();
        // 限制格式
        try {
            if (StringUtils.isNotEmpty(fileName)) {
                // The upper-cased extension is looked for in this hyphen-joined list. For example,
                // report.pdf gives PDF, which is found. A name with no dot uses the whole name as
                // the extension.
                String suffixList = "DOC-XLS-DOCX-XLSX-RAR-ZIP-JPG-GIF-JPEG-PNG-PDF";
                String fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase();
                if (!suffixList.contains(fileExtName)) {
                    uploadResult.put("errorMsg", "上传文件为不合法的格式");
                    uploadResult.put("isSuccessful", Boolean.FALSE.toString());
                    return uploadResult;
                }
            }
           
            // Keeps the extension in its original case for both the key prefix and the result. A
            // null fileName skips the format check and gives an empty type.
            String fileType = "";
            if (fileName != null) {
                String[] split = fileName.split("\\.");
                int length = split.length;
                fileType = split[length - 1];
            }
            // Example key: pdf/<millis>/report.pdf. The timestamp segment keeps repeated uploads
            // of the same name from overwriting each other.
            String key = fileType + "/" + System.currentTimeMillis() + "/" + fileName;
            log.info("endPoint:{}, accesskeyId:{}", endPoint, accesskeyId);
            log.info("bucketName:{}", bucketName);
            OSSClient client = new OSSClient(endPoint, accesskeyId, secretaccesskey);
            try {
                client.putObject(bucketName, key, is);
            } finally {
                // Shutting down in finally releases the client even when putObject throws.
                client.shutdown();
            }
            uploadResult.put("fileType", fileType);
            // The returned fileName is the full OSS key, which is what download and getPDFStream
            // expect.
            uploadResult.put("fileName", key);
            uploadResult.put("isSuccessful", Boolean.TRUE.toString());
            return uploadResult;

        } catch (Exception ex) {
            log.error("OSSClient异常：", ex);
            uploadResult.put("errorMsg", "OSSClient异常");
            uploadResult.put("isSuccessful", Boolean.FALSE.toString());
            return uploadResult;
        }
    }

    /**
     * fileName is the OSS object key, and the same extension check as in upload is applied to it.
     */
    public static void download(String fileName, HttpServletResponse response, HttpServletRequest request) {
        if (StringUtils.isNotEmpty(fileName)) {
            String suffixList = "DOC-XLS-DOCX-XLSX-RAR-ZIP-JPG-GIF-JPEG-PNG-PDF";
            String fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase();
            if (!suffixList.contains(fileExtName)) {
                try {
                    // The exception is thrown and caught immediately only so it can be logged. The
                    // method then returns without writing anything to the response.
                    throw new Exception("下载文件为不合法的格式");
                } catch (Exception e) {
                    log.error("下载异常", e);
                    return;
                }
            }
        }
        OSSClient client = new OSSClient(endPoint, accesskeyId, secretaccesskey);
        log.info("endPoint:{}, accesskeyId:{}", endPoint, accesskeyId);
        log.info("bucketName:{}", bucketName);
        // try-with-resources closes the OSS object, its stream and the response stream in reverse
        // order.
        try (OSSObject object = client.getObject(bucketName, fileName);
             InputStream is = object.getObjectContent();
             BufferedInputStream bis = new BufferedInputStream(is);
             BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream())) {
            // Only the last path segment goes into the header: for example, pdf/123/report.pdf
            // becomes report.pdf.
            String[] split = fileName.split("\\/");
            fileName = split[split.length - 1];
            String userAgent = StringUtils.defaultString(request.getHeader("user-agent")).toLowerCase();//Get the browser information
            // Agents containing msie or like gecko get URL-encoded UTF-8, with plus signs turned
            // into %20. Other agents get the UTF-8 bytes re-read as ISO-8859-1, so the header
            // carries the raw UTF-8 bytes.
            if (userAgent.contains("msie") || userAgent.contains("like gecko")) {
                fileName = URLEncoder.encode(fileName, "UTF-8");
                fileName = fileName.replaceAll("\\+", "%20");
            } else {
                fileName = new String(fileName.getBytes("UTF-8"), "iso-8859-1");
                fileName = fileName.replaceAll("\\+", "%20");
            }
            response.addHeader("Content-Disposition", "attachment;filename=" + '"' + fileName + '"');
            // Copies the object to the response in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
        } catch (IOException e) {
            // Only IOException is caught here; other runtime exceptions from OSS propagate after
            // the client shutdown below.
            log.error("下载异常", e);
        } finally {
            client.shutdown();
        }
    }

    /**
     * 返回oss文件流（PDF）
     *
     * @param pdfName
     * @return
     */
    public static OSSObject getPDFStream(String pdfName) {
        // If getOSSClient returned null earlier, creation is simply retried on the next call.
        if (client == null) {
            client = getOSSClient();
        }
        // The caller owns the returned OSSObject and must close it to release its content stream.
        return client.getObject(bucketName, pdfName);
    }

    /**
     * 截取路径的文件名，去掉文件类型
     *
     * @param filePath
     * @return
     */
    public static String getTitleName(String filePath) {
        try {
            // Example: a/b/report.v2.pdf gives report, since the name is cut at its first dot.
            // Null or empty input is returned unchanged.
            if (StringUtils.isNotEmpty(filePath)){
                String[] split = filePath.split("/");
                return split[split.length - 1].split("\\.")[0];
            }
        } catch (Exception e) {
            log.error("{}", e);
        }
        return filePath;
    }

    /**
     * Setter injection is what lets a Spring-managed value reach a static field.
     */
    @Value("${oss.endPoint}")
    public void setEndPoint(String endPoint) {
        FileUploadUtil.endPoint = endPoint;
    }

    @Value("${oss.endPoint}")
    public void setEndPointIp(String endPointIp) {
        FileUploadUtil.endPointIp = endPointIp;
    }

    @Value("${oss.secretaccesskey}")
    public void setSecretaccesskey(String secretaccesskey) {
        FileUploadUtil.secretaccesskey = secretaccesskey;
    }

    @Value("${oss.bucketName}")
    public void setBucketName(String bucketName) {
        FileUploadUtil.bucketName = bucketName;
    }

    @Value("${oss.accesskeyId}")
    public void setAccesskeyId(String accesskeyId) {
        FileUploadUtil.accesskeyId = accesskeyId;
    }

}
