/*
 * Registers the injected UserInfoFilter for every URL at order 1. It hands the filter an "ignores"
 * init parameter, a comma-separated list of paths.
 */
package com.cydavio.core.common.config;

import com.cydavio.core.common.filter.UserInfoFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MyFilterConfig {

    @Autowired
    UserInfoFilter userInfoFilter;

    @Bean
    public FilterRegistrationBean UserInfoFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean(userInfoFilter);
        registration.addUrlPatterns("/*");
        registration.addInitParameter("ignores", "/favicon.ico,/login,/logout,/bpm/startBPM,/startBPM,/activitiImg,/bpmn/duedate/rel/file,/bpmn/process/exportProcessZip,/bpmn/process/exportProcess,/captchaImage,/health,/bpmn/process/export,/form/render/getTemplate,/form/render/acquiringIntegration,/zqsys/getInfo");
        registration.setName("userInfoFilter");
        // Lower order values run earlier in the servlet filter chain.
        registration.setOrder(1);
        return registration;
    }
}
