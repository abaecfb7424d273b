/*
 * Exposes resource management over HTTP under /resource, returning JSON wrapped in HttpResult.
 * Each endpoint passes its request straight to ResourceService and keeps no state of its own.
 * Listing returns resources as a tree of string-keyed nodes built from the search criteria. One
 * method serves both creation and modification, while detail and delete take the id from the path,
 * where it carries @IdDecrypt.
 */
package me.privevo.sso.api.resource

import cn.hutool.core.lang.tree.Tree

import javax.validation.Valid

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.entity.HttpResult
import me.privevo.sso.api.resource.vo.ResourceCreateOrUpdateVO
import me.privevo.sso.api.resource.vo.ResourceSearchVO
import me.privevo.sso.business.resource.po.Resource
import me.privevo.sso.business.resource.service.ResourceService

import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * 资源
 *
 */
@RestController
@RequestMapping(value = ["/resource"], produces = ["application/json;charset=UTF-8"])
class ResourceController (private val resourceService: ResourceService) {
    /**
     * 资源列表
     */
    @PostMapping("/list")
    fun list(@RequestBody vo: ResourceSearchVO): HttpResult<List<Tree<String>>> {
        return HttpResult.ok(resourceService.list(vo))
    }

    /**
     * 创建或修改资源
     */
    @PostMapping("/create", "/modify")
    fun createOrUpdate(@RequestBody @Valid vo: ResourceCreateOrUpdateVO): HttpResult<String> {
        // "/create" and "/modify" map to this same method, so only the id decides the action: a
        // body with no id is created even when it is posted to /modify.
        if (vo.id == null) {
            resourceService.create(vo)
        } else {
            resourceService.modify(vo)
        }
        return HttpResult.ok()
    }

    /**
     * 资源详情
     */
    @GetMapping("/detail/{id}")
    fun detail(@IdDecrypt @PathVariable("id") id: Long): HttpResult<Resource> = HttpResult.ok(resourceService.detail(id))

    /**
     * 删除资源
     */
    @PostMapping("/delete/{resourceId}")
    fun delete(@IdDecrypt @PathVariable("resourceId") resourceId: Long): HttpResult<String> {
        resourceService.delete(resourceId)
        return HttpResult.ok()
    }
}
