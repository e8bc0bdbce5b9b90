/*
 * Servlet filter that guards every request. init reads the ignore list once, and doFilter runs the
 * cheap path check before it asks TokenService, and so Redis, for a user. A request that passes
 * goes on down the chain. A rejected request gets a 401 JSON AjaxResult, and the chain stops
 * there, so no controller runs.
 */
package com.cydavio.core.common.filter;

import com.alibaba.fastjson.JSON;
import com.cydavio.common.core.domain.AjaxResult;
import com.cydavio.core.framework.TokenService;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

/**
 * Lets a request through when its path is one of the "ignores" init parameter, or when a user is
 * logged in for its token; answers 401 otherwise.
 */
@Component
public class UserInfoFilter implements Filter {

    @Resource
    private TokenService tokenService;

    /**
     * Entries are compared whole and exactly, with no patterns and no trimming, so a space after a
     * comma in the parameter becomes part of the next entry.
     */
    private List<String> ignores;

    @Override
    public void init(FilterConfig filterConfig) {
        // Throws NullPointerException when the ignores init parameter is not configured, so the
        // filter cannot start without it.
        ignores = Arrays.asList(filterConfig.getInitParameter("ignores").split(","));
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        // The path is taken relative to the context path, so with context /app the URI /app/login
        // checks as /login; getRequestURI never includes the query string.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        // The ignore list is checked first, so an ignored path never reaches TokenService or
        // Redis.
        if (ignores.contains(path) || tokenService.getLoginUser(request) != null) {
            chain.doFilter(req, res);
            return;
        }
        HttpServletResponse response = (HttpServletResponse) res;
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding("UTF-8");
        // CoreJobsTest reads code 401 back from this body, so the status and the body code are
        // kept the same.
        response.getWriter().write(JSON.toJSONString(new AjaxResult(HttpStatus.UNAUTHORIZED.value(), "未登录或登录已过期", null)));
    }
}
