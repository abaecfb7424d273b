/*
 * Searches, creates, edits, soft-deletes and locks tenants. The search starts from live tenants
 * and adds correlated EXISTS subqueries for users, roles and enterprises, each tied to the outer
 * tenant by id. create and modify share one field copy that leaves out disable, so in this class
 * the disabled flag changes only through lock.
 */
package me.privevo.sso.business.tenant.service

import com.querydsl.jpa.JPAExpressions
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.core.jpa.JpaHelper
import me.privevo.common.core.jpa.querydsl.applyPagination
import me.privevo.common.core.jpa.querydsl.fetchPage
import me.privevo.common.utils.BeanFieldCopyUtils
import me.privevo.sso.api.tenant.vo.TenantSearchVO
import me.privevo.sso.business.enterprise.po.QEnterprise
import me.privevo.sso.business.role.po.QRole
import me.privevo.sso.business.tenant.po.QTenant
import me.privevo.sso.business.tenant.po.Tenant
import me.privevo.sso.business.tenant.repository.TenantRepository
import me.privevo.sso.business.user.po.QUser
import org.springframework.data.domain.Page
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class TenantService(
    private val tenantRepository: TenantRepository
) {
    private val tenantDomain = QTenant.tenant
    private val userDomain = QUser.user
    private val roleDomain = QRole.role
    private val enterpriseDomain = QEnterprise.enterprise

    @Transactional(readOnly = true)
    fun list(vo: TenantSearchVO): Page<Tenant> {
        var condition = tenantDomain.delete.isFalse
        if (!vo.ids.isNullOrEmpty()) condition = condition.and(tenantDomain.id.`in`(vo.ids))
        // userId and userName go into one subquery, so both must match the same live user, reached
        // through that user's enterprise and its tenant. Example: userName "alice" keeps tenants
        // that have a live user named exactly alice.
        if (vo.userId != null || !vo.userName.isNullOrBlank()) {
            var user = userDomain.delete.isFalse.and(userDomain.enterprise.tenant.id.eq(tenantDomain.id))
            if (vo.userId != null) user = user.and(userDomain.id.eq(vo.userId))
            if (!vo.userName.isNullOrBlank()) user = user.and(userDomain.userName.eq(vo.userName))
            condition = condition.and(JPAExpressions.selectOne().from(userDomain).where(user).exists())
        }
        // Roles use the same pattern: a live role of this tenant with the given id, code or both.
        if (vo.roleId != null || !vo.roleCode.isNullOrBlank()) {
            var role = roleDomain.delete.isFalse.and(roleDomain.tenant.id.eq(tenantDomain.id))
            if (vo.roleId != null) role = role.and(roleDomain.id.eq(vo.roleId))
            if (!vo.roleCode.isNullOrBlank()) role = role.and(roleDomain.code.eq(vo.roleCode))
            condition = condition.and(JPAExpressions.selectOne().from(roleDomain).where(role).exists())
        }
        // name is a prefix match and domain is an exact match.
        if (!vo.name.isNullOrBlank()) condition = condition.and(tenantDomain.name.startsWith(vo.name))
        if (!vo.domain.isNullOrBlank()) condition = condition.and(tenantDomain.domain.eq(vo.domain))
        if (vo.disable != null) condition = condition.and(tenantDomain.disable.eq(vo.disable))
        // Keeps tenants that own a live enterprise with exactly this code.
        if (!vo.enterpriseCode.isNullOrBlank()) {
            condition = condition.and(
                JPAExpressions.selectOne().from(enterpriseDomain).where(
                    enterpriseDomain.delete.isFalse,
                    enterpriseDomain.tenant.id.eq(tenantDomain.id),
                    enterpriseDomain.code.eq(vo.enterpriseCode)
                ).exists()
            )
        }
        // Ordering by creation time and then by id keeps page contents stable when creation times
        // tie.
        return JpaHelper.getJPAQueryFactory()
            .selectFrom(tenantDomain)
            .where(condition)
            .orderBy(tenantDomain.createdTime.asc(), tenantDomain.id.asc())
            .applyPagination(vo.pageable)
            .fetchPage()
    }

    @Transactional
    fun create(vo: Tenant): Tenant {
        // A fresh Tenant receives only the copied fields, so any id in vo is ignored.
        val tenant = Tenant()
        copy(vo, tenant)
        return tenantRepository.save(tenant)
    }

    @Transactional
    fun modify(vo: Tenant) {
        val tenant = detail(vo.id!!)
        copy(vo, tenant)
        tenantRepository.save(tenant)
    }

    private fun copy(vo: Tenant, tenant: Tenant) =
        BeanFieldCopyUtils.copyProperties(vo, tenant, "name", "domain", "linkman", "contactNumber", "accountNumber", "expireTime")

    /**
     * Soft-deletes each id in turn within one transaction.
     */
    @Transactional
    fun delete(ids: List<Long>) = ids.forEach { tenantRepository.softDelete(it) }

    /**
     * Throws when findActiveOne returns null; modify and lock both load through this.
     */
    @Transactional(readOnly = true)
    fun detail(id: Long): Tenant = tenantRepository.findActiveOne(id) ?: throw ServiceException("租户未找到")

    @Transactional
    fun lock(vo: Tenant) {
        val tenant = detail(vo.id!!)
        // Only disable is taken from vo; the other fields stay as stored.
        tenant.disable = vo.disable
        tenantRepository.save(tenant)
    }
}
