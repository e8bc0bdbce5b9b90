/*
 * Builds an SQL fragment that limits query results by the province of the user logged in on the
 * current request. The fragment is meant to be appended after an existing WHERE condition. The
 * type argument picks the fragment, and fieldStr names the column holding the creating user's id;
 * fieldStr is inserted as given. Only the province code is escaped for single-quoted literals.
 * Users whose province code is "09" get no restriction for every type except LOCAL_ORG_QUE. An
 * empty string is returned when there is no login user or when the type matches no case.
 */
package com.cydavio.core.common;

import com.cydavio.common.core.domain.model.LoginUser;
import com.cydavio.common.utils.ServletUtils;
import com.cydavio.core.framework.TokenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按当前登录用户的省份拼接数据权限查询条件
 */
@Component
public class DataRightsParamStrUtil {
    private static final Logger log = LoggerFactory.getLogger(DataRightsParamStrUtil.class);


    @Autowired
    private TokenService tokenService;

    //常规查询
    private static final int NORMAL_QUE = 0;
    //只查本省份
    private static final int LOCAL_ORG_QUE = 1;
    //可跨省编排的流程
    private static final int OVER_LAPPING_QUE = 2;
    //可跨省编排的规则
    private static final int OVER_LAPPING_RULE_QUE = 3;
    //原子子功能builder页面
    private static final int VIEW_MODULE_QUE = 4;
    //原子配置页面
    private static final int ATOM_MODULE_QUE = 5;
    //新的原子配置页面
    private  static final int VIEW_QUE = 6;
    
    /**
     * @param fieldStr 用户字段名
     * @param type 查询种类
     * @return 查询对象的标准字段
     */
    public String getDataRightsParamStr(String fieldStr,int type) {
        log.info("CurrentUserGetUtil:getSysUser:begin");

        // At most one fragment is appended, because each case appends once and then breaks.
        StringBuffer sqlStr = new StringBuffer();
        LoginUser loginUser = tokenService.getLoginUser(ServletUtils.getRequest());
        if (loginUser != null && loginUser.getUser() != null) {
            // Escaped once and reused in every literal below; the log lines print the raw code
            // instead.
            String provinceCodeLiteral = escapeSqlLiteral(loginUser.getUser().getProvinceCode());
            // A type outside 0-6 matches no case, so the result is an empty string.
            switch (type){
                // 本省份或全国(09)创建的数据
                case NORMAL_QUE : {
                    log.info("currentUserProvinceCode:"+ loginUser.getUser().getProvinceCode());
                    // Province "09" skips the filter, so these users see every creator's rows. Any
                    // other province sees rows created by users of its own province or of "09".
                    if (!"09".equals(loginUser.getUser().getProvinceCode())) {
                        sqlStr.append(" and "+fieldStr+" in (select user_id from sys_user where province_code='"+ provinceCodeLiteral+"' or province_code='09')");
                    }
                    break;
                }
                // 只能看本省的
                case LOCAL_ORG_QUE : {
                    log.info("currentUserProvinceCode:"+ loginUser.getUser().getProvinceCode());
                    // This case has no "09" bypass, so a "09" user is limited to rows created by
                    // "09" users.
                    sqlStr.append(" and "+fieldStr+" in (select user_id from sys_user where province_code='"+ provinceCodeLiteral+"' )");
                    break;
                }
                // 另外合并发布区域包含本省份的流程
                case OVER_LAPPING_QUE : {
                    log.info("currentUserProvinceCode:"+ loginUser.getUser().getProvinceCode());
                    if (!"09".equals(loginUser.getUser().getProvinceCode())) {
                        // The caller's condition is closed, and a UNION adds a full SELECT over
                        // bpm_conf joined to its matching rows. The caller's own SELECT list must
                        // match these columns in count and order. FIND_IN_SET matches the province
                        // within the comma-separated publish_area: for example, publish_area
                        // '11,09' with province '11' matches.
                        sqlStr.append(" and "+fieldStr+" in (select user_id from sys_user where province_code='"+ provinceCodeLiteral+"' or province_code='09') "+
                                "union " +
                                "SELECT d.id,su.province_code,d.bpm_code,d.bpm_name,d.bpm_status, " +
                                " d.bpm_bpmn_def,d.bpm_mxgraph_def,d.bpm_level,  d.bpm_level_flag," +
                                "d.bpm_level_content,d.bpm_remark,  " +
                                "m.id as matching_id,m.goods_node_id,m.order_source,  m.trade_type_code,m.publish_area,m.product_id, " +
                                " m.service_offer_id,m.split_class,  m.parent_bpm_code,m.order_type,  m.order_name,d.bpm_json,d.creator_id,d.modified_id,d.gmt_create,d.gmt_modify " +
                                " FROM bpm_conf d " +
                                " LEFT JOIN bpm_conf_matching_rel rel ON d.id = rel.bpm_conf_id  " +
                                "and d.bpm_status='1' and d.bpm_level_flag='01' " +
                                " LEFT JOIN bpm_matching m ON rel.bpm_matching_id = m.id  " +
                                "left join sys_user su on d.creator_id=su.user_id " +
                                "  where  FIND_IN_SET('"+ provinceCodeLiteral+"',m.publish_area)");

                    }
                    break;
                }
                //查询可跨省编排的规则
                case OVER_LAPPING_RULE_QUE: {
                    log.info("currentUserProvinceCode:"+ loginUser.getUser().getProvinceCode());
                    if (!"09".equals(loginUser.getUser().getProvinceCode())) {
                        // Same pattern for rule_config: the caller's SELECT must list these
                        // nineteen columns in this order. Rules whose publish_area list contains
                        // the user's province are added to the result.
                        sqlStr.append(" and "+fieldStr+" in (select user_id from sys_user where province_code='"+ provinceCodeLiteral+"' or province_code='09') " +
                                " union select id, rule_code, rule_name, rule_class_type, rule_type, " +
                                " rule_version, rule_config_info, response_info, un_response_info, " +
                                " rule_status, rule_remark, publish_area, publish_area_info, " +
                                " rule_is_edit, start_time, end_time, gmt_create, gmt_modify,creator_id " +
                                " from rule_config " +
                                " where " +
                                " FIND_IN_SET('"+ provinceCodeLiteral+"',publish_area)");

                    }
                    break;
                }
                // This case and the next two add exactly the NORMAL_QUE fragment; only the type
                // number differs.
                case VIEW_MODULE_QUE: {
                    log.info("currentUserProvinceCode:"+ loginUser.getUser().getProvinceCode());
                    // 全国用户不加限制，省份用户可查看本省及全国的视图
                    if (!"09".equals(loginUser.getUser().getProvinceCode())) {
                        sqlStr.append(" and "+fieldStr+" in (select user_id from sys_user where province_code='"+ provinceCodeLiteral+"' or province_code='09') ");
                    }
                    break;
                }
                case ATOM_MODULE_QUE:{
                    log.info("currentUserProvinceCode:"+ loginUser.getUser().getProvinceCode());
                    if (!"09".equals(loginUser.getUser().getProvinceCode())) {
                        sqlStr.append(" and "+fieldStr+" in (select user_id from sys_user where province_code='"+ provinceCodeLiteral+"' or province_code='09') ");

                    }
                    break;
                }
                case VIEW_QUE: {
                    log.info("currentUserProvinceCode:"+ loginUser.getUser().getProvinceCode());
                    if (!"09".equals(loginUser.getUser().getProvinceCode())) {
                        sqlStr.append(" and "+fieldStr+" in (select user_id from sys_user where province_code='"+ provinceCodeLiteral+"' or province_code='09') ");
                    }
                    break;
                }
            }
            log.info("CurrentUserGetUtil:getSysUser:end:"+sqlStr.toString());
            // Both return paths yield the buffer contents, which is empty when no user was
            // resolved.
            return sqlStr.toString();
        }
        
        return sqlStr.toString();
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside '...' literals. For
     * example, a\b'c becomes a\\b''c. A null input returns null, which the caller's string
     * concatenation turns into the text null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
