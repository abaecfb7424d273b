/*
 * Paged enterprise search body carrying optional name and code criteria.
 */
package me.privevo.sso.api.enterprise.vo

import me.privevo.common.core.entity.PageableVO

class EnterpriseSearchVO : PageableVO() {
    var name: String? = null
    var code: String? = null
}
