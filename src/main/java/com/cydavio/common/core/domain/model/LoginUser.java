/*
 * Logged-in session as TokenService parses it from Redis JSON; it holds the SysUser under the key
 * user.
 */
package com.cydavio.common.core.domain.model;

import com.cydavio.common.core.domain.entity.SysUser;

import lombok.Data;

@Data
public class LoginUser {
    private SysUser user;
}
