/*
 * Querydsl-capable repository for Resource entities keyed by a Long id.
 */
package me.privevo.sso.business.resource.repository

import me.privevo.common.core.repository.QuerydslBaseRepository
import me.privevo.sso.business.resource.po.Resource

interface ResourceRepository : QuerydslBaseRepository<Resource, Long>
