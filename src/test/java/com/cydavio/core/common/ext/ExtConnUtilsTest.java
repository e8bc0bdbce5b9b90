/*
 * Tests ExtConnUtils's calls to the organisation system at liantong.org.ip. A session id is sent
 * and the user JSON that comes back is mapped to SysUser. Blank input or an unreachable host
 * raises CustomException. The signed headers carry a caller name, a time and an MD5 key. The
 * address is static state set through an instance setter, so the test that changes it restores it
 * in finally.
 */
package com.cydavio.core.common.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavio.common.core.domain.entity.SysUser;
import com.cydavio.common.exception.CustomException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.util.DigestUtils;

/** Runs against the organisation system stand-in, stubs/OrgStub.java and its sessions file. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExtConnUtilsTest {

    /**
     * Kept so getUserInfoFailures can restore the address after pointing it at a dead port.
     */
    @Value("${liantong.org.ip}")
    private String orgIp;

    @Test
    void getUserInfoMapsAKnownSessionsUser() {
        // s-1001 has an organisation, and every field maps onto SysUser, with sex as the string 1.
        SysUser user = ExtConnUtils.getUserInfo("s-1001");
        assertEquals(1001L, user.getUserId());
        assertEquals("Zhang San", user.getNickName());
        assertEquals("zhangsan", user.getUserName());
        assertEquals("zhangsan@example.com", user.getEmail());
        assertEquals("13812345678", user.getPhonenumber());
        assertEquals("1", user.getSex());
        assertEquals("secret", user.getPassword());
        assertEquals("18", user.getProvinceCode());
        assertEquals(11L, user.getDeptId());

        // s-1002 has no organisation, so nickname, email, province and department stay null, and
        // sex comes back as 0.
        SysUser noOrg = ExtConnUtils.getUserInfo("s-1002");
        assertEquals("lisi", noOrg.getUserName());
        assertEquals("0", noOrg.getSex());
        assertNull(noOrg.getNickName());
        assertNull(noOrg.getEmail());
        assertNull(noOrg.getProvinceCode());
        assertNull(noOrg.getDeptId());
    }

    @Test
    void getUserInfoFailures() {
        // An unknown session gives null rather than an exception.
        assertNull(ExtConnUtils.getUserInfo("unknown"));
        // A blank session id is refused before any call is made, with a CustomException.
        assertTrue(assertThrows(CustomException.class, () -> ExtConnUtils.getUserInfo(" ")).getMessage().contains("入参为空"));

        ExtConnUtils settings = new ExtConnUtils();
        // Setting the address on any instance changes it for the static calls. Port 1 refuses the
        // connection, and that comes out as CustomException.
        settings.setOrgIp("http://localhost:1");
        try {
            assertThrows(CustomException.class, () -> ExtConnUtils.getUserInfo("s-1001"));
        } finally {
            // Restores the shared address so later tests in the same context reach the right host.
            settings.setOrgIp(orgIp);
        }
    }

    @Test
    void getOrgHeaderSignsCallSystemAndTime() {
        Map<String, String> header = ExtConnUtils.getOrgHeader("s-1001");
        // The header map keeps insertion order: CallSystem, requestTime, key.
        assertEquals(Arrays.asList("CallSystem", "requestTime", "key"), new ArrayList<>(header.keySet()));
        assertEquals("cydavio", header.get("CallSystem"));
        // requestTime is formatted as yyyy-MM-dd HH:mm:ss.
        assertTrue(header.get("requestTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The key is the MD5 hex of the caller name followed directly by requestTime, with no
        // separator.
        assertEquals(DigestUtils.md5DigestAsHex(("cydavio" + header.get("requestTime")).getBytes(StandardCharsets.UTF_8)), header.get("key"));
    }
}
