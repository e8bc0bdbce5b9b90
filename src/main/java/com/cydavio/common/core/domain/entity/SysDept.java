/*
 * Department attached to a user; only its name is held, with Lombok accessors.
 */
package com.cydavio.common.core.domain.entity;

import lombok.Data;

@Data
public class SysDept {
    /** 部门名称 */
    private String deptName;
}
