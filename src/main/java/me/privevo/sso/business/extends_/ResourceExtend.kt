/*
 * Turns a flat list of resources into hutool trees, linking children to parents by parentId and
 * ordering siblings by sort. Each node carries encrypted ids and the resource's fields as extras,
 * and menu resources of type "0" also get their menu-only fields.
 */
package me.privevo.sso.business.extends_

import cn.hutool.core.lang.tree.Tree
import cn.hutool.core.lang.tree.TreeNodeConfig
import cn.hutool.core.lang.tree.TreeUtil
import me.privevo.common.core.utils.IdEncryptionUtils
import me.privevo.sso.business.resource.po.Resource

/**
 * 将资源列表转换为树结构, 菜单类型 ("0") 的资源额外带上菜单相关属性
 *
 */
fun List<Resource>.toTree(): List<Tree<String>> {

    // An empty input returns an empty list without calling the tree builder.
    if (this.isEmpty()) {
        return mutableListOf()
    }

    val config = TreeNodeConfig().apply {
        // The weight is written under the key "sort" instead of hutool's default "weight", and
        // siblings are ordered by it.
        weightKey = "sort"
    }
    return TreeUtil.build(this, null, config) { treeNode, tree ->
        tree.id = IdEncryptionUtils.encryptIgnoreError(treeNode.id)
        tree.parentId = IdEncryptionUtils.encryptIgnoreError(treeNode.parentId)
        tree.weight = treeNode.sort
        tree.name = treeNode.name
        tree.putExtra("code", treeNode.code)
        tree.putExtra("type", treeNode.type)
        tree.putExtra("path", treeNode.path)
        tree.putExtra("description", treeNode.description)
        if (treeNode.type == "0") {
            tree.putExtra("icon", treeNode.icon)
            tree.putExtra("target", treeNode.target)
            tree.putExtra("report", treeNode.report)
            tree.putExtra("component", treeNode.component)
            tree.putExtra("routerParameter", treeNode.routerParameter)
        }
    }
}
