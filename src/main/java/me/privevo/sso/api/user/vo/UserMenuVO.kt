/*
 * Turns cached resources into flat menu objects, then into a Hutool tree for one client.
 * toUserMenuVO keeps only resources of type "0" and copies their fields. toTree drops menus of
 * other clients, orders siblings by sort, and links nodes by ids that can be encrypted.
 */
package me.privevo.sso.api.user.vo

import cn.hutool.core.lang.tree.Tree
import cn.hutool.core.lang.tree.TreeNodeConfig
import cn.hutool.core.lang.tree.TreeUtil

import me.privevo.common.core.utils.IdEncryptionUtils
import me.privevo.sso.business.cache.vo.ResourceCacheVO
import me.privevo.sso.utils.AuthUtils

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

/**
 * Arguments up to routerParameter are positional, so their order must match the constructor.
 * description is not copied and stays null.
 */
fun List<ResourceCacheVO>.toUserMenuVO(): MutableList<UserMenuVO> {
    return this
        .filter { it.type == "0" }
        .map {
            UserMenuVO(
                it.id,
                it.name,
                it.code,
                it.path,
                it.icon,
                it.target,
                it.report,
                it.component,
                it.routerParameter,
                sort = it.sort,
                parentId = it.parentId,
                applicationId = it.applicationId,
                clientId = it.clientId,
                applicationName = it.applicationName
            )
        }.toMutableList()
}

/**
 * When clientId is omitted, AuthUtils is called on each invocation. A menu with a null clientId
 * never matches a non-null clientId.
 */
fun List<UserMenuVO>.toTree(encrypt: Boolean, clientId: String = AuthUtils.currentClientId()): MutableList<Tree<String>> {
    if (this.isEmpty()) return mutableListOf()
    val treeNodeConfig = TreeNodeConfig()
    // Puts the weight under the "sort" key in each node map, and siblings are ordered by that
    // weight.
    treeNodeConfig.weightKey = "sort"

    val list = this.filter { it.clientId.equals(clientId) }
    if (list.isEmpty()) return mutableListOf()

    // The root id is null, so nodes whose mapped parentId equals null become top-level entries.
    return TreeUtil.build(list, null, treeNodeConfig) { treeNode: UserMenuVO, tree: Tree<String> ->
        tree.id = if (encrypt) {
            IdEncryptionUtils.encryptIgnoreError(treeNode.id)
        } else {
            treeNode.id?.toString()
        }
        tree.parentId = if (encrypt) {
            IdEncryptionUtils.encryptIgnoreError(treeNode.parentId)
        } else {
            treeNode.parentId?.toString()
        }
        tree.weight = treeNode.sort
        tree.name = treeNode.name
        // These extra keys become plain attributes of each tree node beside id, parentId, weight
        // and name.
        tree.putExtra("path", treeNode.path)
        tree.putExtra("icon", treeNode.icon)
        tree.putExtra("code", treeNode.code)
        tree.putExtra("target", treeNode.target)
        tree.putExtra("report", treeNode.report)
        tree.putExtra("component", treeNode.component)
        tree.putExtra("routerParameter", treeNode.routerParameter)
    }
}
