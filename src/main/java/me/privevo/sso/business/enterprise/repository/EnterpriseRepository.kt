/*
 * Spring Data repository for Enterprise with Long ids, which adds a lookup by code that skips
 * deleted rows and returns null when nothing matches.
 */
package me.privevo.sso.business.enterprise.repository

import me.privevo.common.core.repository.QuerydslBaseRepository
import me.privevo.sso.business.enterprise.po.Enterprise

interface EnterpriseRepository : QuerydslBaseRepository<Enterprise, Long> {
    /**
     * 根据机构编码查询机构
     *
     * @param customerCode 机构编码
     * @return 机构
     */
    fun findFirstByCodeEqualsAndDeleteFalse(customerCode: String): Enterprise?
}
