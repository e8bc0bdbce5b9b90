/*
 * Wraps every controller method, lets it run, and then masks the "data" entry of an AjaxResult
 * result in place. Masking happens only when the data object's runtime class carries @Desensitize.
 * In that case, each String field of that class marked @DesenField is replaced by the matching
 * DesensitizationUtil output for its type. Only the data object itself is examined: a collection
 * or wrapper class without the marker passes through unchanged, and nested objects are not
 * visited.
 */
package com.cydavio.core.common.aop;

import com.cydavio.common.core.domain.AjaxResult;
import com.cydavio.core.common.DesensitizationUtil;
import com.cydavio.core.common.annotations.DesenField;
import com.cydavio.core.common.annotations.Desensitize;
import com.cydavio.core.common.hoenum.DesensitizationType;

import java.lang.reflect.Field;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class Desensitization {
    private static final Logger log = LoggerFactory.getLogger(Desensitization.class);

    @Pointcut("@annotation(com.cydavio.core.common.annotations.Desensitize)"
            + "|| @within(com.cydavio.core.common.annotations.Desensitize)")
    public void desensitizePointCut() {
    }

    /**
     * Matches every method under a "controller" package one level below com.cydavio, including its
     * subpackages.
     */
    @Pointcut("execution(* com.cydavio.*.controller..*(..))")
    private void controllerEndPoint() {
    }

    /**
     * Nothing here catches exceptions, so a failing controller method propagates unchanged and
     * nothing is masked.
     */
    @Around(value = "controllerEndPoint()")
    public Object interceptor(ProceedingJoinPoint pjp) throws Throwable {
        Object result = pjp.proceed();
        // Results of any other type are returned untouched.
        if (result instanceof AjaxResult) {
            AjaxResult res = (AjaxResult) result;
            process(res.get("data"));
        }
        return result;
    }

    private void process(Object obj) {
        if (obj == null) return;
        Class cls = obj.getClass();
        // getAnnotation also finds the marker on a superclass, because @Desensitize is @Inherited.
        if (cls.getAnnotation(Desensitize.class) == null) return;
        // Only fields declared on the runtime class itself are seen; fields declared in
        // superclasses are not masked.
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields) {
            // Needed so private fields can be read and overwritten.
            f.setAccessible(true);
            DesenField df = f.getAnnotation(DesenField.class);
            if (df != null) {
                log.info("脱敏字段:{};脱敏位数:{};脱敏类型:{}", f.getName(), df.type().getValue(), df.type().getDesc());
                try {
                    Object o = f.get(obj);
                    // null and non-String values fail instanceof and are left as they are.
                    if (o instanceof String) {
                        String s = (String) o;
                        if (DesensitizationType.ID_CARD.equals(df.type())) {
                            f.set(obj, DesensitizationUtil.idEncrypt(s));
                        }
                        if (DesensitizationType.PASSPORT.equals(df.type())) {
                            f.set(obj, DesensitizationUtil.idPassport(s));
                        }
                        if (DesensitizationType.MOBILE.equals(df.type())) {
                            f.set(obj, DesensitizationUtil.mobileEncrypt(s));
                        }
                        if (DesensitizationType.OTHER_LEFT.equals(df.type())) {
                            // For the left and right kinds, the enum constant's getValue() is
                            // passed as the second argument.
                            f.set(obj, DesensitizationUtil.left(s, df.type().getValue()));
                        }
                        if (DesensitizationType.OTHER_RIGHT.equals(df.type())) {
                            f.set(obj, DesensitizationUtil.right(s, df.type().getValue()));
                        }
                    }
                } catch (IllegalAccessException e) {
                    log.error("", e);
                }
            }
        }
    }
}
