/*
 * Looks up, and caches, the live resources granted to a role and the live roles held by a user,
 * each projected into a flat value object. Both methods build a QueryDSL query from the factory
 * that JpaHelper provides, drop soft-deleted rows, and match the id through a collection with
 * any(). Spring caches each returned list under the given id. Because sync is true, concurrent
 * misses on the same key run the query only once. The two Q-type roots are the only state, and the
 * calls need no set order.
 */
package me.privevo.sso.business.cache

import com.querydsl.core.types.Projections
import me.privevo.common.core.jpa.JpaHelper
import me.privevo.sso.business.cache.vo.ResourceCacheVO
import me.privevo.sso.business.cache.vo.RoleCacheVO
import me.privevo.sso.business.resource.po.QResource
import me.privevo.sso.business.role.po.QRole
import org.springframework.cache.annotation.Cacheable
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class CacheService {

    /**
     * These query roots are the base of every path both queries select and filter on.
     */
    private val resourceDomain = QResource.resource
    private val roleDomain = QRole.role

    /**
     * 获取角色下的资源
     *
     * @param roleId 角色ID
     * @return [ResourceCacheVO] list of resources in role
     */
    @Cacheable(value = ["role:resource"], key = "#roleId", sync = true)
    fun getRoleResources(roleId: Long): List<ResourceCacheVO>? {
        // Projections.bean fills ResourceCacheVO properties by name, so the application columns
        // reached through the join are aliased to match applicationId, clientId and
        // applicationName. A resource is kept when its delete flag is false and its roleList holds
        // roleId. No match gives an empty list.
        return JpaHelper.getJPAQueryFactory().from(resourceDomain)
                .select(Projections.bean(ResourceCacheVO::class.java,
                        resourceDomain.id,
                        resourceDomain.name,
                        resourceDomain.code,
                        resourceDomain.type,
                        resourceDomain.path,
                        resourceDomain.icon,
                        resourceDomain.target,
                        resourceDomain.description,
                        resourceDomain.sort,
                        resourceDomain.parentId,
                        resourceDomain.report,
                        resourceDomain.component,
                        resourceDomain.routerParameter,
                        resourceDomain.application.id.`as`("applicationId"),
                        resourceDomain.application.clientId.`as`("clientId"),
                        resourceDomain.application.name.`as`("applicationName")
                ))
                .where(
                        resourceDomain.delete.isFalse,
                        resourceDomain.roleList.any().id.eq(roleId)
                ).fetch()
    }

    /**
     * 获取用户角色
     *
     * @param userId 用户ID
     * @return [RoleCacheVO] list of roles of user
     */
    @Cacheable(value = ["user:role"], key = "#userId", sync = true)
    @Transactional(readOnly = true)
    fun getUserRoles(userId: Long): List<RoleCacheVO> {
        // Uses the same pattern for roles: tenant columns are aliased to tenantId and tenantName,
        // and both conditions are joined with and() inside a read-only transaction.
        return JpaHelper.getJPAQueryFactory()
                .select(Projections.bean(RoleCacheVO::class.java,
                        roleDomain.id,
                        roleDomain.name,
                        roleDomain.code,
                        roleDomain.description,
                        roleDomain.tenant.id.`as`("tenantId"),
                        roleDomain.tenant.name.`as`("tenantName")
                ))
                .from(roleDomain)
                .where(roleDomain.delete.isFalse.and(roleDomain.userList.any().id.eq(userId)))
                .fetch()
    }
}
