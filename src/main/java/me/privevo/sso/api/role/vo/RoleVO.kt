/*
 * Role view returned by list queries, with id and tenantId marked IdEncrypt; the companion builds
 * one from a RoleCacheVO.
 */
package me.privevo.sso.api.role.vo

import me.privevo.common.core.encryptor.annotation.IdEncrypt
import me.privevo.sso.business.cache.vo.RoleCacheVO

class RoleVO {
    /**
     * ID
     */
    @IdEncrypt
    var id: Long? = null

    /**
     * 角色
     */
    var name: String? = null

    /**
     * 编码
     */
    var code: String? = null

    /**
     * 描述
     */
    var description: String? = null

    /**
     * 租户Id(业务)
     */
    @IdEncrypt
    var tenantId: Long? = null

    /**
     * 租户名称
     */
    var tenantName: String? = null

    companion object {

        /**
         * Copies the six fields one by one into a new object, leaving the source untouched.
         */
        fun ofRoleCacheVO(vo: RoleCacheVO): RoleVO {
            val newVO = RoleVO()
            newVO.id = vo.id
            newVO.name = vo.name
            newVO.code = vo.code
            newVO.description = vo.description
            newVO.tenantId = vo.tenantId
            newVO.tenantName = vo.tenantName
            return newVO
        }

    }
}
