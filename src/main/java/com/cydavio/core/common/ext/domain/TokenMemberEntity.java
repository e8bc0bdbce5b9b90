/*
 * User as carried in a token payload, with its organisation nested; here sex is an Integer, while
 * SysUser holds it as a String.
 */
package com.cydavio.core.common.ext.domain;

import lombok.Data;

@Data
public class TokenMemberEntity {
    private Long userId;

    /** 真实姓名 */
    private String trueName;

    private String userName;

    private String email;

    private String mobilePhone;

    private Integer sex;

    private String passWord;

    /** 所属组织 */
    private TokenOrgEntity orgEntity;
}
