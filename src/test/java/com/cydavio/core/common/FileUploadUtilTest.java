/*
 * Tests FileUploadUtil's static OSS helpers against the configured bucket: upload results,
 * download as an attachment, object streaming and title extraction. upload returns a map of string
 * values, with the stored key under fileName. Tests read objects back by that key, so each test
 * uploads what it later downloads.
 */
package com.cydavio.core.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.OSSObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;

/** Runs against the OSS stand-in, stubs/OssStub.java. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FileUploadUtilTest {

    /**
     * The same bytes are stored under png, pdf and exe names, so acceptance in these tests turns
     * on the file name, not the content.
     */
    private static final byte[] CONTENT = "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8);

    /**
     * The bucket the download test writes to directly when it goes around upload's extension
     * check.
     */
    @Value("${oss.bucketName}")
    private String bucketName;

    /**
     * Fails the test unless the upload succeeded, then returns the object key.
     */
    private String upload(String name) {
        Map<String, String> result = FileUploadUtil.upload(name, new ByteArrayInputStream(CONTENT));
        assertEquals("true", result.get("isSuccessful"));
        return result.get("fileName");
    }

    @Test
    void uploadStoresAllowedFilesUnderTheirExtension() {
        Map<String, String> result = FileUploadUtil.upload("b.png", new ByteArrayInputStream(CONTENT));
        assertEquals("true", result.get("isSuccessful"));
        assertEquals("png", result.get("fileType"));
        // Keys take the form extension/digits/original name, such as png/<digits>/b.png. Result
        // values are strings, so isSuccessful is the text true, not a boolean.
        assertTrue(result.get("fileName").matches("png/\\d+/b\\.png"));

        // An .exe name is refused with isSuccessful false and an errorMsg, and no exception is
        // thrown.
        Map<String, String> refused = FileUploadUtil.upload("x.exe", new ByteArrayInputStream(CONTENT));
        assertEquals("false", refused.get("isSuccessful"));
        assertNotNull(refused.get("errorMsg"));
    }

    @Test
    void downloadWritesTheStoredBytesAsAnAttachment() {
        String key = upload("a.pdf");
        MockHttpServletRequest request = new MockHttpServletRequest();
        // A Firefox user agent; with it the expected header carries the plain file name in quotes.
        request.addHeader("user-agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/120.0");
        MockHttpServletResponse response = new MockHttpServletResponse();
        FileUploadUtil.download(key, response, request);
        // The attachment name is the last part of the key, and the body is exactly the stored
        // bytes.
        assertEquals("attachment;filename=\"a.pdf\"", response.getHeader("Content-Disposition"));
        assertArrayEquals(CONTENT, response.getContentAsByteArray());

        // Writes an exe object straight through the OSS client, since upload refuses that name, to
        // reach download's own refusal.
        FileUploadUtil.getOSSClient().putObject(bucketName, "exe/1/x.exe", new ByteArrayInputStream(CONTENT));
        MockHttpServletResponse refused = new MockHttpServletResponse();
        FileUploadUtil.download("exe/1/x.exe", refused, request);
        // For a refused extension, download writes no bytes and throws nothing.
        assertEquals(0, refused.getContentAsByteArray().length);
    }

    @Test
    void getPDFStreamReturnsTheUploadedObject() throws Exception {
        OSSObject object = FileUploadUtil.getPDFStream(upload("c.pdf"));
        assertArrayEquals(CONTENT, StreamUtils.copyToByteArray(object.getObjectContent()));
        // For a key with no object, the OSS client throws OSSException, and getPDFStream lets it
        // through.
        assertThrows(OSSException.class, () -> FileUploadUtil.getPDFStream("pdf/0/missing.pdf"));
    }

    @Test
    void getTitleNameIsTheLastPartWithoutExtension() {
        // The directories and the .pdf extension are both stripped.
        assertEquals("report", FileUploadUtil.getTitleName("pdf/1700000000000/report.pdf"));
    }
}
