/*
 * Manages resources inside applications: it lists them as a tree, and it creates, modifies, reads
 * and soft-deletes them. Every query filters on the delete flag, so soft-deleted rows are ignored
 * by lookups, uniqueness checks and child checks. Listing picks resources by application or by
 * role and hands them to toTree. Creation needs an active application and, when one is given, a
 * non-deleted parent. Modify and delete clear the whole role:resource cache.
 */
package me.privevo.sso.business.resource.service

import cn.hutool.core.lang.tree.Tree
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.utils.BeanFieldCopyUtils
import me.privevo.sso.api.resource.vo.ResourceCreateOrUpdateVO
import me.privevo.sso.api.resource.vo.ResourceSearchVO
import me.privevo.sso.business.application.repository.ApplicationRepository
import me.privevo.sso.business.extends_.toTree
import me.privevo.sso.business.resource.po.QResource
import me.privevo.sso.business.resource.po.Resource
import me.privevo.sso.business.resource.repository.ResourceRepository
import org.springframework.cache.annotation.CacheEvict
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ResourceService(
    private val resourceRepository: ResourceRepository,
    private val applicationRepository: ApplicationRepository,
) {
    /**
     * Querydsl path root used to build every predicate in this service.
     */
    private val resourceDomain = QResource.resource

    @Transactional(readOnly = true)
    fun list(vo: ResourceSearchVO): List<Tree<String>> {
        ServiceException.requireNotNull(vo.data) { "非法参数" }
        val resources = resourceRepository.findAll(
            resourceDomain.delete.isFalse.let {
                // type picks the filter: "application" matches resources whose application id
                // equals data, and "role" matches resources linked to any role with that id. Any
                // other value throws before the query runs.
                when (vo.type) {
                    "application" -> {
                        it.and(resourceDomain.application.id.eq(vo.data))
                    }
                    "role" -> {
                        it.and(resourceDomain.roleList.any().id.eq(vo.data))
                    }
                    else -> {
                        throw ServiceException("非法参数")
                    }
                }
            }
        )
        return resources.toList().toTree()
    }

    @Transactional
    fun create(vo: ResourceCreateOrUpdateVO) {

        ServiceException.requireNotNull(vo.applicationId) { "应用不能为空" }

        // 当前应用下, 是否存在同样的 code
        ServiceException.requireTrue(
            !resourceRepository.exists(
                resourceDomain.code.eq(vo.code)
                    .and(resourceDomain.application.id.eq(vo.applicationId))
                    .and(resourceDomain.delete.isFalse)
            )
        ) { "资源代码已被使用!" }

        // 应用不存在则抛出异常
        val application =
            applicationRepository.findActiveOne(vo.applicationId!!) ?: throw ServiceException("应用未找到")

        // The application is set here and not copied from the vo, and only the fields named below
        // are copied from the vo.
        val resource = Resource().apply {
            this.application = application
        }
        arrayOf("name", "code", "type", "path", "icon", "target", "description", "sort", "report", "component", "routerParameter")
            .also {
                BeanFieldCopyUtils.copyProperties(vo, resource, *it)
            }

        // 不是顶级资源, 判断上级是否存在
        if (vo.parentId != null) {
            // The parent only has to exist and not be deleted, and a null parentId leaves the
            // resource at the top level.
            ServiceException.requireTrue(
                resourceRepository.exists(
                    resourceDomain.delete.isFalse.and(resourceDomain.id.eq(vo.parentId))
                )
            ) { "parent resource can't be found" }

            resource.parentId = vo.parentId
        }

        resourceRepository.save(resource)
    }

    @Transactional
    @CacheEvict(value = ["role:resource"], allEntries = true)
    fun modify(vo: ResourceCreateOrUpdateVO) {
        // A null id fails with a NullPointerException from !!, not with a ServiceException.
        val resource = resourceRepository.findActiveOne(vo.id!!) ?: throw ServiceException("resource can't be found")
        // code, application and parentId are not in this list, so they cannot be changed here
        // after creation.
        arrayOf("name", "type", "path", "icon", "target", "description", "sort", "report", "component", "routerParameter")
            .also {
                BeanFieldCopyUtils.copyProperties(vo, resource, *it)
            }

        resourceRepository.save(resource)
    }

    @Transactional
    fun detail(id: Long): Resource {
        return resourceRepository.findActiveOne(id) ?: throw ServiceException("resource can't be found")
    }

    @Transactional
    @CacheEvict(value = ["role:resource"], allEntries = true)
    fun delete(resourceId: Long) {
        // Deletion is refused while any non-deleted child points at this resource, so subtrees
        // must be removed from the bottom up.
        ServiceException.requireTrue(
            !resourceRepository.exists(
                resourceDomain.delete.isFalse.and(resourceDomain.parentId.eq(resourceId))
            )
        ) { "请先删除资源下的子资源信息!" }
        // Soft delete keeps the row, and every query here then skips it through the delete flag.
        resourceRepository.softDelete(resourceId)
    }


}
