package me.privevo.sso.api.resource.vo

/**
 * 获取 资源 列表 VO
 */
class ResourceSearchVO {
    /**
     * 类型
     */
    var type: String? = null

    /**
     * 父 ID
     */
    var data: Long? = null

}
