package me.privevo.sso.api.role.vo

/**
 * Role列表VO
 */
class RoleListVO {
    /**
     * 编码
     */
    var code: String? = null

    /**
     * 角色
     */
    var name: String? = null
}
