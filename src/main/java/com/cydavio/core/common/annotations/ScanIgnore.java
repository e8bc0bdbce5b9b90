package com.cydavio.core.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不进行扫描的类
 * 
 */
@Target({ ElementType.TYPE }) // 想要限定注解的使用范围，可加该注解修饰，比如这里的ElementType.TYPE，表示只用作类。（定义该注解时，没写默认可以用于任何位置）
@Retention(RetentionPolicy.RUNTIME)
@Documented // 规定注解是否出现在api文档里
public @interface ScanIgnore {
	
}
