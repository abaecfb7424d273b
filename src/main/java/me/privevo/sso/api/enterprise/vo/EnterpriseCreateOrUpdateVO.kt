/*
 * Enterprise create or modify body, adding the owning tenant id.
 */
package me.privevo.sso.api.enterprise.vo

import me.privevo.sso.business.enterprise.po.Enterprise

open class EnterpriseCreateOrUpdateVO(
    var tenantId: Long? = null
) : Enterprise()
