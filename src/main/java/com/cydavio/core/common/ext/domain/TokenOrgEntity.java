package com.cydavio.core.common.ext.domain;

import lombok.Data;

@Data
public class TokenOrgEntity {
    /** orgId */
    private Long orgId;

    /** 组织编码 */
    private String orgCode;

    /** 组织类型 */
    private String orgType;

    /** 组织名字 */
    private String orgName;

    /** 父orgId */
    private String parentOrgId;

    /** 父组织编码 */
    private String parenntOrgCode;

    /** 省份代码 */
    private String proCode;

    /** 组织级别 */
    private Integer orgLevel;

    /** 机构描述 */
    private String description;

    /** 位专业 */
    private String professional;

    /** 机构地址 */
    private String address;

    /** 区县编码 */
    private String areaCode;

    /** 组织全称 */
    private String fullOrgName;

    /** 是否叶子节点 */
    private Boolean leaf;

    /** 备注 */
    private String remark;

    /** 是否为拓展组织 */
    private Boolean allowExtended;

    /** 是否允许修改 */
    private Boolean allowModify;

    /** 逻辑分区编号 */
    private Long areaId;

    /** 1为已删除 */
    private Boolean deleteFlag;

    /** lastUpdateDate */
    private String lastUpdateDate;

    /** 最后更新人ID */
    private String lastUpdatePerson;

    /** parentOrgCode */
    private String parentOrgCode;

    /** 是否为部门 */
    private Boolean professionalOffice;

    /** 机构简称 */
    private String shortName;

    /** 排序号 */
    private Long sortNum;

    /** ucloud菜单中的名称 */
    private String ucloudName;

    /** ucloud组织编码 */
    private String ucloudOrgCode;

    /** ucloud父菜单 的名字 */
    private String ucloudParentName;

    /** ucloud父组织编码 */
    private String ucloudParentOrgCode;
}
