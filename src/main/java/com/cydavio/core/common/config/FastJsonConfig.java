package com.cydavio.core.common.config;

import com.alibaba.fastjson.parser.ParserConfig;

public class FastJsonConfig {
    static {
        // Enables fastjson safe mode globally, which turns off autoType. This takes effect only
        // once this class has been loaded.
        ParserConfig.getGlobalInstance().setSafeMode(true);
    }
}
