/*
 * Spring Data repository for Application; the derived finder returns the non-deleted rows whose
 * clientId is among the given ids.
 */
package me.privevo.sso.business.application.repository

import me.privevo.common.core.repository.QuerydslBaseRepository
import me.privevo.sso.business.application.po.Application

interface ApplicationRepository : QuerydslBaseRepository<Application, Long> {

    fun findAllByClientIdInAndDeleteFalse(clientIds: List<String>): List<Application>
}
