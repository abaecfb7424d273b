package me.privevo.sso.business.tenant.repository

import me.privevo.common.core.repository.QuerydslBaseRepository
import me.privevo.sso.business.tenant.po.Tenant

/**
 * @description 租户持久层
 */
interface TenantRepository : QuerydslBaseRepository<Tenant, Long>
