/*
 * Holds one resource row, filled by the bean projection in getRoleResources. Each property name
 * must equal a selected path or alias, and the class needs a no-argument constructor and setters.
 */
package me.privevo.sso.business.cache.vo

/**
 * Resource cache
 */
class ResourceCacheVO {
    var id: Long? = null
    var name: String? = null
    var code: String? = null
    var type: String? = null
    var path: String? = null
    var icon: String? = null
    var target: String? = null
    var report: Boolean? = false
    var component: String? = null
    var routerParameter: String? = null
    var description: String? = null
    var sort: Int? = null
    var parentId: Long? = null
    /**
     * These three are filled from the resource's application.
     */
    var applicationId: Long? = null
    var clientId: String? = null
    var applicationName: String? = null
}
