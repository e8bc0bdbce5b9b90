/*
 * Integration tests that start the whole application on a random port. They check scan exclusion,
 * fastjson safe mode, the login filter, response masking, the accept-people and data-rights
 * helpers, Redis-seeded Snowflake ids and HSF result mapping. logIn writes a LoginUser JSON under
 * the Redis key TokenService reads, then binds a mock request with the matching bearer header to
 * the thread. HTTP calls and static helpers therefore see the same user. tearDown undoes both
 * after each test, so no user leaks into the next test.
 */
package com.cydavio.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.lang.Snowflake;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.cydavio.demo.IgnoredComponent;
import com.cydavio.demo.controller.DemoController;
import com.cydavio.demo.controller.DemoController.DemoPerson;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * RANDOM_PORT runs a real servlet container, so UserInfoFilter and the masking really apply to the
 * TestRestTemplate calls.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CoreJobsTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TestRestTemplate http;

    @Autowired
    private RedisUtil redis;

    @Autowired
    private DataRightsParamStrUtil dataRights;

    @AfterEach
    void tearDown() {
        // Unbinds the mock request so the static helpers in a later test do not find this test's
        // user.
        RequestContextHolder.resetRequestAttributes();
        // Deletes every token written by logIn; all the tokens in this class start with test-, so
        // the glob catches them.
        redis.deleteRedisBatch("login_tokens:test-*");
    }

    /** Stores a logged-in user as the login side does, and binds a request carrying its token. */
    private void logIn(String token, String provinceCode) {
        // The JSON has the LoginUser shape: user.userId, userName, provinceCode, deptId and
        // dept.deptName. provinceCode is spliced in raw, so a quote such as in 1'8 sits inside the
        // JSON string unchanged.
        redis.setRedis("login_tokens:" + token, "{\"user\":{\"userId\":7,\"userName\":\"zhangsan\",\"provinceCode\":\""
                + provinceCode + "\",\"deptId\":11,\"dept\":{\"deptName\":\"IT\"}}}");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("Authorization", "Bearer " + token);
        // Binding to the thread lets code that reads RequestContextHolder, such as
        // ServletUtils.getRequest, find the bearer token.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @Test
    void startsWithSafeModeAndWithoutScanIgnoredClasses() {
        // fastjson's global safe mode must be on once the context has started, which turns
        // autoType off.
        assertTrue(ParserConfig.getGlobalInstance().isSafeMode());
        // IgnoredComponent is a Component but carries ScanIgnore, so the scan filter skips it,
        // while DemoController in the same package tree is still found.
        assertTrue(context.getBeansOfType(IgnoredComponent.class).isEmpty());
        assertFalse(context.getBeansOfType(DemoController.class).isEmpty());
    }

    @Test
    void loginFilterLetsIgnoredPathsAndLoggedInUsersThrough() {
        // /login is in the filter's ignore list, so it gets past the filter; with no handler for
        // it, the answer is 404, not 401.
        assertEquals(404, http.getForEntity("/login", String.class).getStatusCodeValue());

        ResponseEntity<JSONObject> anonymous = http.getForEntity("/demo/person", JSONObject.class);
        // Without a token the filter answers 401, and its JSON body carries the same code.
        assertEquals(401, anonymous.getStatusCodeValue());
        assertEquals(401, anonymous.getBody().getIntValue("code"));

        // Only the Authorization header on this real HTTP call matters to the filter; the request
        // that logIn binds is not used by it.
        logIn("test-filter", "18");
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer test-filter");
        ResponseEntity<JSONObject> loggedIn = http.exchange("/demo/person", HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class);
        assertEquals(200, loggedIn.getStatusCodeValue());
        // Over HTTP the mobile is masked: 11 characters with 5 hidden from (11 - 5) / 2 = 3 give
        // 138, then *****, then 678.
        assertEquals("138*****678", loggedIn.getBody().getJSONObject("data").getString("mobile"));
    }

    @Test
    void controllerResponsesAreMaskedByFieldType() {
        // The bean is taken from the context so the masking applies to what its methods return.
        DemoController controller = context.getBean(DemoController.class);
        // person wraps the person in an AjaxResult, and masking still reaches the object stored
        // under data.
        DemoPerson p = (DemoPerson) controller.person().get("data");
        assertEquals("138*****678", p.getMobile());
        // With DesenField's default type, 5 of 18 characters are hidden from (18 - 5) / 2 = 6:
        // 110101, then *****, then 1011234.
        assertEquals("110101*****1011234", p.getIdCard());
        // 1234 is shorter than the 5-character count, so all 4 characters become *.
        assertEquals("****", p.getShortId());
        // PASSPORT hides 3 of 9 characters from (9 - 3) / 2 = 3.
        assertEquals("E12***678", p.getPassport());
        // OTHER_LEFT hides the first three characters of abcdef, and OTHER_RIGHT, on the next
        // line, the last three.
        assertEquals("***def", p.getLeft());
        assertEquals("abc***", p.getRight());
        // name has no DesenField and is returned unchanged.
        assertEquals("Zhang San", p.getName());

        // The same data through plainPerson stays unmasked, so the aspect does not act on every
        // method that returns a Desensitize type.
        assertEquals("13812345678", controller.plainPerson().getMobile());
    }

    @Test
    void acceptPeopleReturnsTheLoggedInUser() {
        // A bound request with no Authorization header means no logged-in user, and acceptPeople
        // then gives an empty object, not null.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        assertTrue(AcceptUtil.acceptPeople().isEmpty());

        logIn("test-accept", "18");
        // Fields come from the stored user: name from userName, departmentName from dept.deptName,
        // provinceCode directly, and departmentId from deptId 11.
        JSONObject accept = AcceptUtil.acceptPeople();
        assertEquals("zhangsan", accept.getString("name"));
        assertEquals("IT", accept.getString("departmentName"));
        assertEquals("18", accept.getString("provinceCode"));
        assertEquals(11L, accept.getLongValue("departmentId"));
    }

    @Test
    void dataRightsFollowTheUsersProvince() {
        // For province 09 the condition is the empty string, so the query is not narrowed.
        logIn("test-rights", "09");
        assertEquals("", dataRights.getDataRightsParamStr("creator_id", 0));

        // logIn overwrites the same token key, so the user is replaced. Province 18 takes in its
        // own users and those of 09.
        logIn("test-rights", "18");
        assertEquals(" and creator_id in (select user_id from sys_user where province_code='18' or province_code='09')",
                dataRights.getDataRightsParamStr("creator_id", 0));

        // A quote in the province code is doubled inside the SQL literal, so 1'8 becomes '1''8'.
        // With second argument 1 only the user's own province appears, and a space comes before
        // the closing parenthesis.
        logIn("test-rights", "1'8");
        assertEquals(" and creator_id in (select user_id from sys_user where province_code='1''8' )",
                dataRights.getDataRightsParamStr("creator_id", 1));
    }

    @Test
    void bittyIdTakesWorkerAndDataCentreFromTheRedisCounter() {
        // The seed is written as 31 * 2 + 3, and the ids asserted below carry data centre 2 and
        // worker 4.
        redis.setRedis("SNOWFLAKE:WORKER:", String.valueOf(31 * 2 + 3));
        // createBean builds a new, unregistered instance with injection, so it reads the counter
        // just seeded instead of reusing the context's bean.
        BittyId bittyId = context.getAutowireCapableBeanFactory().createBean(BittyId.class);
        String nrc = bittyId.nrc();
        String code = bittyId.code();
        assertNotEquals(nrc, code);
        // code is written in base 32 with uppercase digits 0-9 then A-V, and Long.parseLong(code,
        // 32) turns it back into a Snowflake id; nrc is read as a plain decimal id.
        assertTrue(code.matches("[0-9A-V]+"));
        // A default hutool Snowflake is used only to unpack the worker and data-centre bits from
        // an id.
        Snowflake snowflake = new Snowflake();
        long id = Long.parseLong(code, 32);
        assertEquals(4, snowflake.getWorkerId(id));
        assertEquals(2, snowflake.getDataCenterId(id));
        assertEquals(4, snowflake.getWorkerId(Long.parseLong(nrc)));

        // past data centre 31 the counter starts again
        redis.setRedis("SNOWFLAKE:WORKER:", String.valueOf(31 * 33));
        // Seed 31 * 33 = 1023 gives ids with worker 1 and data centre 0.
        long rolled = Long.parseLong(context.getAutowireCapableBeanFactory().createBean(BittyId.class).nrc());
        assertEquals(1, snowflake.getWorkerId(rolled));
        assertEquals(0, snowflake.getDataCenterId(rolled));
    }

    @Test
    void hsfReceiveResultReadsItsJsonNames() throws Exception {
        // Reads with the context's ObjectMapper so the application's Jackson settings apply.
        // RetCode and DataRows are capitalised in the JSON while message is not, and all three
        // must reach their getters.
        HsfReceiveResult<List<String>> result = context.getBean(ObjectMapper.class).readValue(
                "{\"RetCode\":\"0\",\"message\":\"ok\",\"DataRows\":[\"a\"]}", new TypeReference<HsfReceiveResult<List<String>>>() { });
        assertEquals("0", result.getRetCode());
        assertEquals("ok", result.getMessage());
        assertEquals(Collections.singletonList("a"), result.getDataRows());
    }
}
