package me.privevo.sso.api.user.vo

/**
 * 用户菜单
 */
class UserMenuVO(
    var id: Long? = null,
    var name: String? = null,
    var code: String? = null,
    /**
     * 路由地址
     */
    var path: String? = null,
    /**
     * 菜单图标
     */
    var icon: String? = null,
    /**
     * 打开方式，0顶栏打开，1新窗口打开
     */
    var target: String? = "0",
    /**
     * 是否报表
     */
    var report: Boolean? = false,
    /**
     * 路由组件
     */
    var component: String? = null,
    /**
     * 路由参数
     */
    var routerParameter: String? = null,
    /**
     * 描述
     */
    var description: String? = null,
    /**
     * 排序
     */
    var sort: Int? = null,
    /**
     * 父级ID
     */
    var parentId: Long? = null,
    /**
     * 应用ID
     */
    var applicationId: Long? = null,
    /**
     * 应用客户端ID
     */
    var clientId: String? = null,
    /**
     * 应用名称
     */
    var applicationName: String? = null,
)
