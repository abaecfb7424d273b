/*
 * Holds a menu tree alongside a nullable list of resource code strings.
 */
package me.privevo.sso.api.user.vo

import cn.hutool.core.lang.tree.Tree

class MenuAndResourceVO(
    var menus: MutableList<Tree<String>>? = null,
    var resourceCode: MutableList<String>? = null
)
