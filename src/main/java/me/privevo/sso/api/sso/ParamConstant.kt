package me.privevo.sso.api.sso

/**
 * 统一包装 - 参数
 */
object ParamConstant {
    /**
     * 登录名
     */
    const val LOGIN_USER_NAME = "loginUserName"

    /**
     * 密码
     */
    const val LOGIN_PASSWORD = "loginPassword"

    /**
     * 企业类型代码
     */
    const val ENTERPRISE_TYPE_CODE = "enterpriseTypeCode"

    /**
     * 企业名称
     */
    const val ENTERPRISE_NAME = "enterpriseName"

    /**
     * 邮箱
     */
    const val MAILBOX = "mailbox"

    /**
     * 联系人
     */
    const val LINKMAN = "linkman"

    /**
     * 联系电话
     */
    const val TEL = "tel"

    /**
     * 业务模块代码
     */
    const val BUSINESS_MODULE_CODE = "businessModuleCode"

    /**
     * 业务模块名称
     */
    const val BUSINESS_MODULE_NAME = "businessModuleName"

    /**
     * 是否委托代征
     */
    const val IS_AGENCY_RETURN_TAX = "isAgencyReturnTax"

    /**
     * 业务员
     */
    const val BUSINESS_MAN = "businessMan"

    /**
     * 初始化角色：是法人，还是管理员，还是经办人
     */
    const val INIT_ROLE = "initRole"

    /**
     * 昵称
     */
    const val NICKNAME = "nickName"

    /**
     * 入驻参数
     */
    const val ENT_PARAMETER = "entParameter"
}
