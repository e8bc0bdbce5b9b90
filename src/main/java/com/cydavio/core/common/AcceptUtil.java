/*
 * Builds a JSON object describing the staff member logged in on the current request. It looks up
 * the token service bean by name, resolves the login user from the request, and copies the user's
 * fields under fixed keys. When no login user is found, the object is returned empty.
 */
package com.cydavio.core.common;

import com.alibaba.fastjson.JSONObject;
import com.cydavio.common.core.domain.entity.SysUser;
import com.cydavio.common.core.domain.model.LoginUser;
import com.cydavio.common.utils.ServletUtils;
import com.cydavio.core.framework.TokenService;

public class AcceptUtil {

    public static JSONObject acceptPeople() {
        // The method is static, so the service is fetched from the Spring context by bean name
        // rather than injected.
        TokenService tokenService = (TokenService) SpringContextUtil.getBean("tokenService");
        LoginUser loginUser = tokenService.getLoginUser(ServletUtils.getRequest());

        JSONObject accept = new JSONObject();
        // Callers get an empty object, not null, when the request has no resolvable login.
        if (loginUser == null){
            return  accept;
        }

        SysUser sysUser = loginUser.getUser();

        // Assumes the user has a department; a null department throws here.
        accept.put("departmentName",sysUser.getDept().getDeptName());
        accept.put("provinceCodeName",sysUser.getProvinceName());
        accept.put("provinceCode",sysUser.getProvinceCode());
        accept.put("code",sysUser.getStaffCode());
        accept.put("mobilePhone",sysUser.getPhonenumber());
        accept.put("eparchyCodeName",sysUser.getEparchyName());
        accept.put("eparchyCode",sysUser.getEparchyCode());
        accept.put("departmentId",sysUser.getDeptId());
        accept.put("name",sysUser.getUserName());
        // The staff code goes out twice, under both "code" and "bssCode".
        accept.put("bssCode",sysUser.getStaffCode());
        accept.put("staffId",sysUser.getStaffId());
        return accept;
    }
}
