/*
 * Public endpoints for field checks, registration and the application icon URL, each reachable at
 * both a plain path and an /innerApi path that share one handler, since the class sets no common
 * path prefix. Each handler passes its input to a single service and wraps the result in an
 * HttpResult.
 */
package me.privevo.sso.api.open

import me.privevo.common.core.entity.HttpResult
import me.privevo.sso.api.open.vo.FieldCheckVO
import me.privevo.sso.business.application.service.ApplicationService
import me.privevo.sso.business.user.service.AuthService
import me.privevo.sso.business.user.service.UserService

import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * @className: PublicApiController
 * @description: open api
 */
@RestController
@RequestMapping(produces = ["application/json;charset=UTF-8"])
class PublicApiController(
    private val authService: AuthService,
    private val userService: UserService,
    private val applicationService: ApplicationService
) {

    /**
     * A passing check returns a bare ok; any failure surfaces only as an exception thrown by the
     * service.
     */
    @PostMapping(value = ["/user/columnValidCheck", "/innerApi/columnValidCheck"])
    fun columnValidCheck(@RequestBody data: FieldCheckVO): HttpResult<String> {
        userService.columnValidCheck(data)
        return HttpResult.ok()
    }

    /**
     * The body is taken as an untyped map and passed whole to the service, whose returned map
     * becomes the response data.
     */
    @PostMapping(value = ["/register", "/innerApi/register"])
    fun register(@RequestBody map: Map<String, Any>): HttpResult<Map<String, Any>> {
        return HttpResult.ok(authService.register(map))
    }

    /**
     * 获取应用icon地址
     *
     * @return HttpResult<String>
     */
    @PostMapping(value = ["/application/icon", "/innerApi/application/icon"])
    fun getIconUrl(): HttpResult<String> {
        val iconUrl = applicationService.getIconUrl()
        return HttpResult.ok(iconUrl)
    }
}
