package com.cydavio.core.common.config;

import com.alibaba.fastjson.parser.ParserConfig;

import org.springframework.context.annotation.Configuration;

@Configuration
public class FastJsonConfig {
    static {
        // Enables fastjson safe mode globally, which turns off autoType. Spring loads this class
        // at start as a configuration bean.
        ParserConfig.getGlobalInstance().setSafeMode(true);
    }
}
