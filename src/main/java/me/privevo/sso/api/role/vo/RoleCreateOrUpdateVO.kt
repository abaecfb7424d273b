/*
 * Extends Role with the business tenant and application ids and the role's resource ids, which
 * carry both IdEncrypt and IdDecrypt; RoleController uses it for create, modify and
 * modifyResource.
 */
package me.privevo.sso.api.role.vo

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt
import me.privevo.sso.business.role.po.Role

class RoleCreateOrUpdateVO : Role() {
    /**
     * 租户Id(业务)
     */
    var tenantId: Long? = null

    /**
     * 应用ID(业务)
     */
    var applicationId: Long? = null

    /**
     * 角色资源Ids
     */
    @IdEncrypt
    @IdDecrypt
    var resourceIds: List<Long>? = null
}
