package me.privevo.sso.api.open.vo

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt
import me.privevo.common.core.entity.PageableVO

/**
 * 用户查找vo
 *
 */
class UserSearchVO : PageableVO() {
    /**
     * 用户ID
     */
    @IdEncrypt
    @IdDecrypt
    var ids: MutableList<Long>? = null

    /**
     * 角色ID
     */
    @IdEncrypt
    @IdDecrypt
    var roleId: Long? = null

    /**
     * 角色code
     */
    var roleCode: String? = null

    /**
     * 租户ID
     */
    @IdEncrypt
    @IdDecrypt
    var tenantId: Long? = null

    /**
     * 租户域名
     */
    var tenantDomain: String? = null

    /**
     * 用户名称
     */
    var userName: String? = null

    /**
     * 用户名称List
     */
    var userNames: MutableList<String>? = null

    /**
     * 用户昵称
     */
    var nickName: String? = null
}
