/*
 * Extends User with one extra nullable enterprise name field.
 */
package me.privevo.sso.api.user.vo

import me.privevo.sso.business.user.po.User

open class UserListVO : User() {
    var enterpriseName: String? = null
}
