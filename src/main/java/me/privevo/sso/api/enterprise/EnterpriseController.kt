/*
 * Serves enterprise list, create, modify, detail and delete endpoints under /enterprise, each a
 * thin pass-through to EnterpriseService whose result, or a bare success, is wrapped in an
 * HttpResult. Detail and delete receive their ids through parameters marked IdDecrypt, while list
 * and create or modify take plain request bodies.
 */
package me.privevo.sso.api.enterprise

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.entity.PageResult
import me.privevo.sso.api.enterprise.vo.EnterpriseCreateOrUpdateVO
import me.privevo.sso.api.enterprise.vo.EnterpriseListVO
import me.privevo.sso.api.enterprise.vo.EnterpriseSearchVO
import me.privevo.sso.business.enterprise.po.Enterprise
import me.privevo.sso.business.enterprise.service.EnterpriseService

import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/enterprise"], produces = ["application/json;charset=UTF-8"])
class EnterpriseController(
    private val enterpriseService: EnterpriseService
) {
    @PostMapping("/list")
    fun list(@RequestBody vo: EnterpriseSearchVO): HttpResult<PageResult<EnterpriseListVO>> {
        return HttpResult.page(enterpriseService.list(vo))
    }

    /**
     * The create or modify decision rests only on whether id is null, not on which path was
     * called, so an id-bearing body sent to /create modifies; no bean validation runs on this
     * body.
     */
    @PostMapping(value = ["/create", "/modify"])
    fun createOrUpdate(@RequestBody vo: EnterpriseCreateOrUpdateVO): HttpResult<String> {
        if (vo.id == null) {
            enterpriseService.create(vo)
        } else {
            enterpriseService.modify(vo)
        }
        return HttpResult.ok()
    }

    @GetMapping("/detail/{id}")
    fun detail(@IdDecrypt @PathVariable("id") id: Long): HttpResult<Enterprise> {
        return HttpResult.ok(enterpriseService.detail(id))
    }

    /**
     * The body is a JSON array of ids, for example [3, 7], handed whole to the service in one
     * call.
     */
    @PostMapping("/delete")
    fun delete(@IdDecrypt @RequestBody ids: List<Long>): HttpResult<String> {
        enterpriseService.delete(ids)
        return HttpResult.ok()
    }
}
