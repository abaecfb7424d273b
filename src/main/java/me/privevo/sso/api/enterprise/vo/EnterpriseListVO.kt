/*
 * Enterprise list row, adding a tenant name to the enterprise fields.
 */
package me.privevo.sso.api.enterprise.vo

import me.privevo.sso.business.enterprise.po.Enterprise

open class EnterpriseListVO(
    var tenantName: String? = null
) : Enterprise()
