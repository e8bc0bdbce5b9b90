/*
 * Marks a field for masking at runtime and chooses the masking kind, ID_CARD by default; the
 * masking aspect reads it reflectively.
 */
package com.cydavio.core.common.annotations;

import com.cydavio.core.common.hoenum.DesensitizationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DesenField {
    DesensitizationType type() default DesensitizationType.ID_CARD;
}
