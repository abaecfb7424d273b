package me.privevo.sso.api.open.vo

import javax.validation.constraints.NotBlank

/**
 * 租户配置信息
 *
 */
class EnterpriseParamVO {
    /**
     * 租户code
     */
    @NotBlank(message = "企业code不能为空")
    var enterpriseCode: String? = null

    /**
     * json对应的key
     */
    @NotBlank(message = "json对应的key不能为空")
    var paramKey: String? = null

    /**
     * json对应的value
     */
    @NotBlank(message = "json对应的value不能为空")
    var paramValue: String? = null
}
