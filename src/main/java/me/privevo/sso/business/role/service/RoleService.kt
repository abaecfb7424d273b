/*
 * Manages tenant roles. It offers paged and flat searches built from one shared filter, and it
 * creates roles under a live tenant with a code unique per tenant. It also edits a role's fields
 * and its per-application resource grants, and soft-deletes roles. Role owns the resource and user
 * join lists, so grants are written through role.resourceList. A grant change evicts the role's
 * "role:resource" cache entry, and a delete also evicts the "user:role" entry of each linked user.
 */
package me.privevo.sso.business.role.service

import com.querydsl.core.types.Projections
import com.querydsl.core.types.dsl.BooleanExpression
import com.querydsl.core.types.dsl.Expressions
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.core.jpa.JpaHelper
import me.privevo.common.core.jpa.querydsl.applyPagination
import me.privevo.common.core.jpa.querydsl.fetchPage
import me.privevo.common.utils.BeanFieldCopyUtils
import me.privevo.sso.api.open.vo.RoleSearchVO
import me.privevo.sso.api.role.vo.RoleCreateOrUpdateVO
import me.privevo.sso.api.role.vo.RoleListVO
import me.privevo.sso.api.role.vo.RoleVO
import me.privevo.sso.business.resource.po.QResource
import me.privevo.sso.business.resource.repository.ResourceRepository
import me.privevo.sso.business.role.po.QRole
import me.privevo.sso.business.role.po.Role
import me.privevo.sso.business.role.repository.RoleRepository
import me.privevo.sso.business.tenant.po.QTenant
import me.privevo.sso.business.tenant.repository.TenantRepository
import org.springframework.cache.CacheManager
import org.springframework.data.domain.Page
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class RoleService(
    private val roleRepository: RoleRepository,
    private val tenantRepository: TenantRepository,
    private val resourceRepository: ResourceRepository,
    private val cacheManager: CacheManager
) {
    private val roleDomain = QRole.role
    private val tenantDomain = QTenant.tenant
    private val resourceDomain = QResource.resource

    /**
     * The left join keeps roles without a tenant, with tenantId and tenantName left null. Sorting
     * by creation time and then by id gives a stable order across pages.
     */
    @Transactional(readOnly = true)
    fun list(vo: RoleSearchVO): Page<RoleVO> =
        JpaHelper.getJPAQueryFactory()
            .select(
                Projections.bean(
                    RoleVO::class.java,
                    roleDomain.id,
                    roleDomain.name,
                    roleDomain.code,
                    roleDomain.description,
                    tenantDomain.id.`as`("tenantId"),
                    tenantDomain.name.`as`("tenantName")
                )
            )
            .from(roleDomain)
            .leftJoin(roleDomain.tenant, tenantDomain)
            .where(condition(vo))
            .orderBy(roleDomain.createdTime.asc(), roleDomain.id.asc())
            .applyPagination(vo.pageable)
            .fetchPage()

    /**
     * Uses the same filter as list, but without paging, and returns only code and name.
     */
    @Transactional(readOnly = true)
    fun getRoleList(vo: RoleSearchVO): List<RoleListVO> =
        JpaHelper.getJPAQueryFactory()
            .select(Projections.bean(RoleListVO::class.java, roleDomain.code, roleDomain.name))
            .from(roleDomain)
            .where(condition(vo))
            .orderBy(roleDomain.createdTime.asc(), roleDomain.id.asc())
            .fetch()

    /**
     * Starts from live roles and ANDs one clause for each filled field, so an empty vo matches
     * every live role. name is a prefix match and code is an exact match.
     */
    private fun condition(vo: RoleSearchVO): BooleanExpression {
        var condition = roleDomain.delete.isFalse
        if (!vo.ids.isNullOrEmpty()) condition = condition.and(roleDomain.id.`in`(vo.ids))
        // any() matches a role when at least one of its users has this id.
        if (vo.userId != null) condition = condition.and(roleDomain.userList.any().id.eq(vo.userId))
        if (!vo.userName.isNullOrBlank()) condition = condition.and(roleDomain.userList.any().userName.eq(vo.userName))
        if (vo.tenantId != null) condition = condition.and(roleDomain.tenant.id.eq(vo.tenantId))
        if (!vo.tenantDomain.isNullOrBlank()) condition = condition.and(roleDomain.tenant.domain.eq(vo.tenantDomain))
        if (!vo.name.isNullOrBlank()) condition = condition.and(roleDomain.name.startsWith(vo.name))
        if (!vo.code.isNullOrBlank()) condition = condition.and(roleDomain.code.eq(vo.code))
        if (!vo.codes.isNullOrEmpty()) condition = condition.and(roleDomain.code.`in`(vo.codes))
        // Compares a JSON path inside extendedParameter. For example, paramKey "level" with
        // paramValue "2" compares JSON_VALUE(extendedParameter, '$.level') to '2'.
        if (!vo.paramKey.isNullOrBlank()) {
            condition = condition.and(
                Expressions.stringTemplate("JSON_VALUE({0}, {1})", roleDomain.extendedParameter, "$." + vo.paramKey)
                    .eq(vo.paramValue.orEmpty())
            )
        }
        return condition
    }

    @Transactional
    fun create(vo: RoleCreateOrUpdateVO): Role {
        // The tenant must be live, and the code must be unused among live roles of that tenant.
        // The same code may still exist in another tenant.
        ServiceException.requireNotNull(vo.tenantId) { "租户不能为空" }
        val tenant = tenantRepository.findActiveOne(vo.tenantId!!) ?: throw ServiceException("租户未找到")
        ServiceException.requireTrue(
            !roleRepository.exists(
                roleDomain.code.eq(vo.code).and(roleDomain.tenant.eq(tenant)).and(roleDomain.delete.isFalse)
            )
        ) { "角色代码已被使用!" }
        val role = Role()
        role.tenant = tenant
        // tenant comes from the lookup above, not from vo.
        BeanFieldCopyUtils.copyProperties(vo, role, "name", "code", "description", "extendedParameter")
        // Resource ids that are unknown or soft-deleted are not found and so are left out.
        if (!vo.resourceIds.isNullOrEmpty()) {
            role.resourceList = resourceRepository.findAll(resourceDomain.delete.isFalse.and(resourceDomain.id.`in`(vo.resourceIds))).toList()
        }
        return roleRepository.save(role)
    }

    @Transactional
    fun modify(vo: RoleCreateOrUpdateVO) {
        // code is not copied, so a role's code stays fixed after creation. detail throws when the
        // role cannot be found.
        val role = detail(vo.id!!)
        BeanFieldCopyUtils.copyProperties(vo, role, "name", "description", "extendedParameter")
        roleRepository.save(role)
    }

    /**
     * The role's resources of application vo.applicationId become exactly vo.resourceIds.
     */
    @Transactional
    fun modifyResource(vo: RoleCreateOrUpdateVO) {
        val role = detail(vo.id!!)
        val granted = resourceRepository.findAll(
            resourceDomain.delete.isFalse
                .and(resourceDomain.application.id.eq(vo.applicationId))
                .and(resourceDomain.id.`in`(vo.resourceIds.orEmpty()))
        ).toList()
        // Grants of other applications are kept, and this application's grants are replaced.
        // Example: a role holds A1 and A2 of application 1 and B1 of application 2; applicationId
        // 1 with resourceIds [A2, A3] gives B1, A2, A3.
        role.resourceList = role.resourceList.orEmpty().filter { it.application?.id != vo.applicationId } + granted
        roleRepository.save(role)
        // Evicted after the save, so this role's cache entry no longer holds the old resource
        // list.
        cacheManager.getCache("role:resource")?.evict(role.id!!)
    }

    @Transactional(readOnly = true)
    fun detail(id: Long): Role = roleRepository.findActiveOne(id) ?: throw ServiceException("角色未找到")

    @Transactional
    fun delete(ids: List<Long>) {
        // Each id is soft-deleted and its resource cache entry evicted. The role is then read with
        // findById, which loads by id alone, and each user still linked to it has its "user:role"
        // entry evicted.
        ids.forEach { id ->
            roleRepository.softDelete(id)
            cacheManager.getCache("role:resource")?.evict(id)
            roleRepository.findById(id).ifPresent { role ->
                role.userList.orEmpty().forEach { cacheManager.getCache("user:role")?.evict(it.id!!) }
            }
        }
    }

    /**
     * Ids of the live resources granted to the role, from every application.
     */
    @Transactional(readOnly = true)
    fun resourceIds(roleId: Long): List<Long> =
        resourceRepository.findAll(resourceDomain.delete.isFalse.and(resourceDomain.roleList.any().id.eq(roleId)))
            .mapNotNull { it.id }

    /**
     * Runs through create, so the same tenant and code checks apply and no resources are granted.
     */
    @Transactional
    fun createEnterpriseRole(vo: RoleVO) {
        create(RoleCreateOrUpdateVO().apply {
            tenantId = vo.tenantId
            name = vo.name
            code = vo.code
            description = vo.description
        })
    }
}
