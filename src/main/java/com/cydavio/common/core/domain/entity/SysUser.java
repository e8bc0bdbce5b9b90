/*
 * User record holding identity, contact, province, prefecture and staff fields, with its
 * department nested. The tests expect ExtConnUtils.getUserInfo to fill it, and the login JSON
 * stored in Redis carries it inside LoginUser.
 */
package com.cydavio.common.core.domain.entity;

import lombok.Data;

@Data
public class SysUser {
    private Long userId;

    private Long deptId;

    private SysDept dept;

    private String userName;

    private String nickName;

    private String email;

    private String phonenumber;

    private String sex;

    private String password;

    /** 省份 */
    private String provinceCode;

    private String provinceName;

    /** 地市 */
    private String eparchyCode;

    private String eparchyName;

    /** 工号 */
    private String staffCode;

    private String staffId;
}
