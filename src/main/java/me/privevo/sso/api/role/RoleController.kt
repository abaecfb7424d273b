/*
 * Exposes role management under /role: each handler passes its body or path id to RoleService and
 * wraps the outcome in HttpResult, with list results paged through HttpResult.page. No handler
 * keeps state. Incoming role ids are annotated with IdDecrypt, and outgoing resource ids are run
 * through IdEncryptionUtils.encrypt.
 */
package me.privevo.sso.api.role

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.entity.PageResult
import me.privevo.common.core.utils.IdEncryptionUtils
import me.privevo.sso.api.open.vo.RoleSearchVO
import me.privevo.sso.api.role.vo.RoleCreateOrUpdateVO
import me.privevo.sso.api.role.vo.RoleVO
import me.privevo.sso.business.role.po.Role
import me.privevo.sso.business.role.service.RoleService
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * Role管理
 */
@RestController
@RequestMapping(
    value = ["/role"],
    produces = ["application/json;charset=UTF-8"]
)
class RoleController(private val roleService: RoleService) {

    /**
     * 列表查询功能
     *
     * @param vo 查询条件
     */
    @PostMapping("/list")
    fun list(@RequestBody vo: RoleSearchVO): HttpResult<PageResult<RoleVO>> {
        val page = roleService.list(vo)
        return HttpResult.page(page)
    }

    /**
     * 新建/编辑功能
     *
     * @param vo 新建/编辑参数
     */
    @PostMapping("/create", "/modify")
    fun createOrUpdate(@RequestBody vo: RoleCreateOrUpdateVO): HttpResult<String> {
        // Both /create and /modify land here, and the branch follows the body, not the path: a
        // null id creates and any id modifies, so a /modify call without an id still creates a
        // role.
        if (vo.id == null) roleService.create(vo) else roleService.modify(vo)
        return HttpResult.ok()
    }

    /**
     * 修改角色资源
     *
     * @param vo 新建/编辑参数
     */
    @PostMapping("/modify/resource")
    fun modifyResource(@RequestBody vo: RoleCreateOrUpdateVO): HttpResult<String> {
        // Only the service call differs from createOrUpdate; the same VO carries the role's
        // resourceIds.
        roleService.modifyResource(vo)
        return HttpResult.ok()
    }

    /**
     * 角色详情
     */
    @GetMapping("/detail/{id}")
    fun detail(@IdDecrypt @PathVariable("id") id: Long): HttpResult<Role> {
        val role = roleService.detail(id)
        return HttpResult.ok(role)
    }

    /**
     * 删除功能
     *
     * @param ids 删除id集合
     */
    @PostMapping("/delete")
    fun delete(@IdDecrypt @RequestBody ids: List<Long>): HttpResult<String> {
        // The whole id list goes to the service in a single call, with no check on its size or
        // contents here.
        roleService.delete(ids)
        return HttpResult.ok()
    }

    /**
     * 获取角色资源
     */
    @GetMapping("/{roleId}/resource")
    fun resource(@IdDecrypt @PathVariable("roleId") roleId: Long): HttpResult<List<String>> {
        val resourceIds = roleService.resourceIds(roleId)
        // Each resource id becomes a string through IdEncryptionUtils.encrypt, keeping the list's
        // order and length.
        return HttpResult.ok(resourceIds.map { IdEncryptionUtils.encrypt(it) })
    }
}
