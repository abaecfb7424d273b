/*
 * Exposes HTTP endpoints under /application that list applications page by page and create or
 * modify them, each handler delegating straight to ApplicationService and returning an HttpResult.
 * The controller bean is registered only when customize.sso.model equals center, ignoring case,
 * and an unset property defaults to center, so the endpoints exist unless that property names
 * another mode.
 */
package me.privevo.sso.api.application

import javax.validation.Valid

import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.entity.PageResult
import me.privevo.sso.api.application.vo.ApplicationSearchVO
import me.privevo.sso.business.application.po.Application
import me.privevo.sso.business.application.service.ApplicationService

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@ConditionalOnExpression(value = "'center'.equalsIgnoreCase('\${customize.sso.model:center}')")
@RestController
@RequestMapping(value = ["/application"], produces = ["application/json;charset=UTF-8"])
class ApplicationController(
    private val applicationService: ApplicationService
) {
    @PostMapping(value = ["/list"])
    fun list(@RequestBody vo: ApplicationSearchVO): HttpResult<PageResult<Application>> {
        return HttpResult.page(applicationService.list(vo))
    }

    @PostMapping(value = ["/create", "/modify"])
    fun createOrUpdate(@RequestBody @Valid vo: Application): HttpResult<String> {
        if (vo.id == null) {
            applicationService.create(vo)
        } else {
            applicationService.modify(vo)
        }
        return HttpResult.ok()
    }
}
