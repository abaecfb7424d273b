package me.privevo.sso.api.open.vo

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt
import me.privevo.common.core.entity.PageableVO

/**
 * 角色查询
 *
 */
class RoleSearchVO : PageableVO() {
    /**
     * 角色ID
     */
    @IdEncrypt
    @IdDecrypt
    var ids: MutableList<Long>? = null

    /**
     * 用户ID
     */
    @IdEncrypt
    @IdDecrypt
    var userId: Long? = null

    /**
     * 用户名称
     */
    var userName: String? = null

    /**
     * tenantId
     */
    @IdEncrypt
    @IdDecrypt
    var tenantId: Long? = null

    /**
     * tenantDomain
     */
    var tenantDomain: String? = null

    /**
     * 姓名
     */
    var name: String? = null

    /**
     * 代码
     */
    var code: String? = null

    /**
     * 代码
     */
    var codes: MutableList<String>? = null

    /**
     * 应用key
     */
    var paramKey: String? = null

    /**
     * 应用值
     */
    var paramValue: String? = null
}
