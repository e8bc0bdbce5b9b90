package com.cydavio.core.framework;

import com.alibaba.fastjson.JSON;
import com.cydavio.common.core.domain.model.LoginUser;
import com.cydavio.common.utils.StringUtils;
import com.cydavio.core.common.RedisUtil;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/**
 * Reads the logged-in user that the login side of the service stores in Redis under
 * login_tokens:&lt;token&gt;, as the JSON of a LoginUser.
 */
@Component
public class TokenService {

    private static final String LOGIN_TOKEN_KEY = "login_tokens:";

    @Resource
    private RedisUtil redisUtil;

    /**
     * The token is the Authorization header, less a leading "Bearer ". Returns null when there is
     * no token or no user stored for it.
     */
    public LoginUser getLoginUser(HttpServletRequest request) {
        String token = StringUtils.removeStart(request.getHeader("Authorization"), "Bearer ");
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        return JSON.parseObject(redisUtil.getRedis(LOGIN_TOKEN_KEY + token), LoginUser.class);
    }
}
