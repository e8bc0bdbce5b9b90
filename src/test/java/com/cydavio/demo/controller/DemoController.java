/*
 * Serves one sample person that carries every masking type. person() is mapped and wraps the
 * person in AjaxResult, and the tests see that result masked. plainPerson returns the same data
 * bare, and it stays unmasked.
 */
package com.cydavio.demo.controller;

import com.cydavio.common.core.domain.AjaxResult;
import com.cydavio.core.common.annotations.DesenField;
import com.cydavio.core.common.annotations.Desensitize;
import com.cydavio.core.common.hoenum.DesensitizationType;

import lombok.Data;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/** A controller of a module, as the masking aspect and the login filter meet them. */
@RestController
public class DemoController {

    /**
     * Not in the filter's ignore list, so it answers 401 until a user is logged in.
     */
    @GetMapping("/demo/person")
    public AjaxResult person() {
        return new AjaxResult(200, "ok", DemoPerson.sample());
    }

    /**
     * Has no request mapping, so only in-process callers such as the tests reach it.
     */
    public DemoPerson plainPerson() {
        return DemoPerson.sample();
    }

    @Data
    @Desensitize
    public static class DemoPerson {
        @DesenField(type = DesensitizationType.MOBILE)
        private String mobile;
        /**
         * No type is given, so the annotation's default applies; in the tests it hides 5 of 18
         * characters.
         */
        @DesenField
        private String idCard;
        @DesenField
        private String shortId;
        @DesenField(type = DesensitizationType.PASSPORT)
        private String passport;
        @DesenField(type = DesensitizationType.OTHER_LEFT)
        private String left;
        @DesenField(type = DesensitizationType.OTHER_RIGHT)
        private String right;
        /**
         * Has no DesenField, so it is never masked.
         */
        private String name;

        /**
         * Builds a new object on each call, so masking one result leaves the next one untouched.
         */
        static DemoPerson sample() {
            DemoPerson p = new DemoPerson();
            p.mobile = "13812345678";
            p.idCard = "110101199001011234";
            p.shortId = "1234";
            p.passport = "E12345678";
            p.left = "abcdef";
            p.right = "abcdef";
            p.name = "Zhang San";
            return p;
        }
    }
}
