/*
 * Carries paging plus filter criteria for the tenant list. The id-valued fields (ids, userId,
 * roleId) carry both @IdEncrypt and @IdDecrypt. The names, codes, domain and disable flag are
 * plain filters.
 */
package me.privevo.sso.api.tenant.vo

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt
import me.privevo.common.core.entity.PageableVO

class TenantSearchVO : PageableVO() {
    @IdEncrypt
    @IdDecrypt
    var ids: MutableList<Long>? = null

    @IdEncrypt
    @IdDecrypt
    var userId: Long? = null
    var userName: String? = null

    @IdEncrypt
    @IdDecrypt
    var roleId: Long? = null
    var roleCode: String? = null

    var name: String? = null
    var domain: String? = null
    var disable: Boolean? = null
    var enterpriseCode: String? = null
}
