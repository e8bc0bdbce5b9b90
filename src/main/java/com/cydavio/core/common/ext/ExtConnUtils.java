/*
 * A Spring bean copies five configuration properties into static fields, so the static methods
 * only work after Spring has created it; before that the fields are null. getOrgHeader builds a
 * signed request header from the configured call-system value and the current time. getUserInfo
 * sends that header and a form holding the token and session ID to a URL assembled from config. It
 * maps the JSON reply onto a SysUser, returning null when the reply is blank or reports failure.
 */
package com.cydavio.core.common.ext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydavio.common.core.domain.entity.SysUser;
import com.cydavio.common.exception.CustomException;
import com.cydavio.common.utils.DateUtils;
import com.cydavio.common.utils.http.HttpUtils;
import com.cydavio.common.utils.sign.Md5Utils;
import com.cydavio.core.common.ext.domain.TokenMemberEntity;
import com.cydavio.core.common.ext.domain.TokenOrgEntity;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ExtConnUtils {

    private final static Logger log = LoggerFactory.getLogger(ExtConnUtils.class);

    /**
     * One value serves as the CallSystem header, as part of the signed string and as the token
     * form parameter.
     */
    private static String callSystem;

    private static String orgIp;

    private static String orgGroupId;

    private static String commonUrl;

    private static String userInfo;

    @Value("${liantong.org.callSystem}")
    public void setCallSystem(String callSystem) {
        // Each setter writes the injected value to a static field, so every static caller shares
        // the last configured value.
        ExtConnUtils.callSystem = callSystem;
    }

    @Value("${liantong.org.ip}")
    public void setOrgIp(String orgIp) {
        ExtConnUtils.orgIp = orgIp;
    }

    @Value("${liantong.org.groupId}")
    public void setOrgGroupId(String orgGroupId) {
        ExtConnUtils.orgGroupId = orgGroupId;
    }

    @Value("${liantong.org.commonUrl}")
    public void setCommonUrl(String commonUrl) {
        ExtConnUtils.commonUrl = commonUrl;
    }

    @Value("${liantong.org.method.userInfo}")
    public void setUserInfo(String userInfo) {
        ExtConnUtils.userInfo = userInfo;
    }

    /**
     * 获取组织系统入参头部信息
     */
    public static Map<String, String> getOrgHeader(String sessionId) {

        // The insertion order gives the header order: CallSystem, requestTime, then key.
        Map<String, String> header = new LinkedHashMap<>();

        // 校验入参
        if (StringUtils.isBlank(sessionId)) {
            log.error("入参为空！");
            // The session ID is only checked here and never goes into the header.
            throw new CustomException("入参为空！");
        }

        // 1、构建入参头部
        final Date date = new Date();
        header.put("CallSystem", callSystem);
        // 头部时间格式如 yyyy-MM-dd HH:mm:ss
        String dateStr = DateUtils.parseDateToStr("yyyy-MM-dd HH:mm:ss", date);
        header.put("requestTime", dateStr);
        // 2、加密算法 按照指定格式拼接format Length=32
        String key = Md5Utils.hash(callSystem + dateStr);
        header.put("key", key);

        return header;

    }

    /**
     * 查询用户信息
     */
    public static SysUser getUserInfo(String sessionId) {

        try {
            // 组织：入参，请求头部及相关信息
            Map<String, String> header = ExtConnUtils.getOrgHeader(sessionId);

            Map<String, String> params = new LinkedHashMap<>();
            params.put("token", callSystem);
            params.put("sessionID", sessionId);

            // 2、http
            String conn = HttpUtils.postForm(orgIp + orgGroupId + commonUrl + userInfo, params, header);

            // A blank reply yields null rather than an exception.
            if (StringUtils.isNotBlank(conn)) {
                JSONObject connJson = JSON.parseObject(conn);

                // success false, as a JSON boolean or a string, is a failure. Any other value, or
                // a missing field, is read as a user payload.
                if ("false".equals(connJson.getString("success"))) {
                    // 返回错误信息
                    log.error(connJson.getString("msg"));
                    return null;
                } else {
                    // 用户信息 org
                    TokenMemberEntity rsp = JSON.parseObject(conn, TokenMemberEntity.class);
                    SysUser res = new SysUser();
                    res.setUserId(rsp.getUserId());
                    // Blank strings from the reply become null, so empty values are not stored on
                    // the user.
                    res.setNickName(StringUtils.isBlank(rsp.getTrueName()) ? null : rsp.getTrueName());
                    res.setUserName(StringUtils.isBlank(rsp.getUserName()) ? null : rsp.getUserName());
                    res.setEmail(StringUtils.isBlank(rsp.getEmail()) ? null : rsp.getEmail());
                    res.setPhonenumber(StringUtils.isBlank(rsp.getMobilePhone()) ? null : rsp.getMobilePhone());
                    // Sex is turned into a string only when present.
                    res.setSex(rsp.getSex() == null ? null : String.valueOf(rsp.getSex()));
                    res.setPassword(StringUtils.isBlank(rsp.getPassWord()) ? null : rsp.getPassWord());

                    TokenOrgEntity orgEntity = rsp.getOrgEntity();
                    // Province and department stay unset when the reply has no org entity.
                    if (null != orgEntity) {
                        res.setProvinceCode(StringUtils.isBlank(orgEntity.getProCode()) ? null : orgEntity.getProCode());
                        res.setDeptId(orgEntity.getOrgId());
                    }

                    return res;
                }
            }

            return null;
        } catch (IOException ioEx) {
            // Only I/O failures reach this branch; they are rethrown as CustomException.
            log.error("IOEx：", ioEx);
            throw new CustomException("IOEx" + ioEx.getMessage());
        } catch (Exception e) {
            log.error("http请求失败：", e);
            // This also catches the CustomException from a blank session ID in getOrgHeader and
            // rethrows it with the http failure prefix.
            throw new CustomException("http请求失败" + e.getMessage());
        }
    }
}
