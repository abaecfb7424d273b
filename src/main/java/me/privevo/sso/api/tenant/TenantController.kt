/*
 * Exposes tenant management over HTTP under /tenant, returning JSON wrapped in HttpResult. Each
 * endpoint hands its work to TenantService and keeps no state of its own. Create and modify share
 * one handler, which picks the service call by whether the body's id is null. Ids arrive in two
 * forms: delete decrypts a list of string ids through IdEncryptionUtils, while detail relies on
 * the @IdDecrypt annotation on its path variable.
 */
package me.privevo.sso.api.tenant

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.entity.PageResult
import me.privevo.common.core.utils.IdEncryptionUtils
import me.privevo.sso.api.tenant.vo.TenantSearchVO
import me.privevo.sso.business.tenant.po.Tenant
import me.privevo.sso.business.tenant.service.TenantService
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/tenant"], produces = ["application/json;charset=UTF-8"])
class TenantController(
    private val tenantService: TenantService,
) {

    @PostMapping("/list")
    fun list(@RequestBody vo: TenantSearchVO): HttpResult<PageResult<Tenant>> = HttpResult.page(tenantService.list(vo))

    @PostMapping(value = ["/create", "/modify"])
    fun createOrUpdate(@RequestBody vo: Tenant): HttpResult<String> {
        // A missing id means a new tenant. Any non-null id goes to modify, whichever of the two
        // paths was called.
        if (vo.id == null)
            tenantService.create(vo)
        else
            tenantService.modify(vo)

        return HttpResult.ok()
    }

    @PostMapping("/delete")
    fun delete(@RequestBody ids: MutableList<String>): HttpResult<String> {
        // The ids come in as strings and are turned into the form the service expects before
        // deletion.
        tenantService.delete(IdEncryptionUtils.decryptIds(ids))
        return HttpResult.ok()
    }

    @GetMapping("/detail/{id}")
    fun detail(@IdDecrypt @PathVariable("id") id: Long): HttpResult<Tenant> =
        HttpResult.ok(tenantService.detail(id))

    @PostMapping("/lock")
    fun lock(@RequestBody vo: Tenant): HttpResult<String> {
        tenantService.lock(vo)
        return HttpResult.ok()
    }
}
