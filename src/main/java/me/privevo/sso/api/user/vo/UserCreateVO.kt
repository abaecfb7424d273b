/*
 * Extends User with one extra nullable customer code field.
 */
package me.privevo.sso.api.user.vo

import me.privevo.sso.business.user.po.User

open class UserCreateVO : User() {
    var customerCode: String? = null
}
