package me.privevo.sso.api.resource.vo

import me.privevo.sso.business.resource.po.Resource

/**
 * 新增或者更新 资源 VO
 */
class ResourceCreateOrUpdateVO : Resource() {
    /**
     * 应用ID
     */
    var applicationId: Long? = null
}
