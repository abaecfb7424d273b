/*
 * Holds one role row for getUserRoles, including aliased tenant fields.
 */
package me.privevo.sso.business.cache.vo

/**
 * Role cache
 */
class RoleCacheVO {
    var id: Long? = null
    var name: String? = null
    var code: String? = null
    var description: String? = null
    var tenantId: Long? = null
    var tenantName: String? = null
}
