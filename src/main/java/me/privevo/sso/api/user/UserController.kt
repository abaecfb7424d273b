/*
 * Serves user management and current-session queries over HTTP under /user, returning JSON wrapped
 * in HttpResult. Administrative endpoints take their target user, roles or ids from the request
 * and hand the work to UserService. Session endpoints take no body and resolve the caller through
 * AuthUtils.currentUser(), so they need an authenticated request. Role codes are read from
 * CacheService, while menus and applications come from UserService. The JsonSerializeExclude and
 * JsonSerializeInclude annotations trim which User and Application fields reach the response.
 */
package me.privevo.sso.api.user

import javax.validation.Valid
import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.entity.PageResult
import me.privevo.common.core.jackson.annotation.JsonSerializeExclude
import me.privevo.common.core.jackson.annotation.JsonSerializeInclude
import me.privevo.common.utils.ValidatorHelper
import me.privevo.sso.api.open.vo.Grant
import me.privevo.sso.api.open.vo.UserGrantRoleVO
import me.privevo.sso.api.open.vo.UserLoginVO
import me.privevo.sso.api.open.vo.UserSearchVO
import me.privevo.sso.api.user.vo.MenuAndResourceVO
import me.privevo.sso.api.user.vo.UserCreateVO
import me.privevo.sso.api.user.vo.UserListVO
import me.privevo.sso.business.application.po.Application
import me.privevo.sso.business.cache.CacheService
import me.privevo.sso.business.cache.vo.UserDetailCacheVO
import me.privevo.sso.business.role.po.Role
import me.privevo.sso.business.user.po.User
import me.privevo.sso.business.user.service.UserService
import me.privevo.sso.utils.AuthUtils
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * 用户
 */
@RestController
@RequestMapping(value = ["/user"], produces = ["application/json;charset=UTF-8"])
class UserController(
    /**
     * 用户服务
     */
    private val userService: UserService,

    /**
     * 缓存操作
     */
    private val cacheService: CacheService
) {

    /**
     * 列表
     *
     * @param vo 列表查询条件
     * @return 用户列表
     */
    @PostMapping("/list")
    @JsonSerializeExclude(type = User::class, value = ["password"])
    fun list(@RequestBody vo: UserSearchVO): HttpResult<PageResult<UserListVO>> = HttpResult.page(userService.list(vo))

    /**
     * 创建、编辑用户
     *
     * @param vo 用户实体{@link UserCreateVO}
     */
    @PostMapping(value = ["/create", "/modify"])
    fun createOrUpdate(@RequestBody vo: UserCreateVO): HttpResult<String> {
        // A null id selects create and any other id selects modify, whether /create or /modify was
        // called.
        userService.run { if (vo.id == null) create(vo) else modify(vo) }
        return HttpResult.ok()
    }

    /**
     * 锁定，用户
     *
     * @param vo 用户对象
     */
    @PostMapping("/lock")
    fun lock(@RequestBody vo: User): HttpResult<String> {
        userService.lock(vo)
        return HttpResult.ok()
    }

    /**
     * 密码重置
     *
     * @param vo 用户对象
     */
    @PostMapping("/password/reset")
    fun passwordReset(@RequestBody vo: UserLoginVO): HttpResult<String> {
        userService.passwordReset(vo)
        return HttpResult.ok()
    }

    /**
     * 删除，用户
     *
     * @param ids 用户 ID 列表
     */
    @PostMapping("/delete")
    fun delete(@IdDecrypt @RequestBody ids: MutableList<Long>): HttpResult<String> {
        userService.delete(ids)
        return HttpResult.ok()
    }

    /**
     * 配置角色，列表检索
     *
     * @param userId 用户 ID
     * @return 角色列表
     */
    @GetMapping("/{userId}/role")
    fun userRoles(@IdDecrypt @PathVariable("userId") userId: Long): HttpResult<List<Role>> =
        HttpResult.ok(userService.userRoleList(userId))

    /**
     * 配置角色，数据保存、变更
     *
     * @param vo 用户角色参数
     */
    @PostMapping("/grant")
    fun grantRole(@RequestBody @Valid vo: UserGrantRoleVO): HttpResult<String> {
        // Besides the default @Valid check, the body is validated again against the Grant group. A
        // violation surfaces as an exception before grantRole runs.
        ValidatorHelper.validateAndThrowException(vo, Grant::class.java)
        userService.grantRole(vo)
        return HttpResult.ok()
    }

    /**
     * 角色检索
     *
     * @return 角色 Code 列表
     */
    @PostMapping("/roles")
    fun userRoleSearch(): HttpResult<MutableList<String>> {
        // Maps each cached role to its code. Because of the !! operators, a role with a null code,
        // or a current user without an id, ends in a NullPointerException rather than a partial
        // list.
        return HttpResult.ok(cacheService.getUserRoles(AuthUtils.currentUser().id!!).map { it.code!! }.toMutableList())
    }

    /**
     * 菜单、资源检索
     *
     * @return 菜单、资源列表
     */
    @PostMapping("/menus")
    fun userMenuAndResourceSearch(): HttpResult<MenuAndResourceVO> {
        // Menus and resources are built for the caller's own id, so the request cannot name
        // another user.
        return HttpResult.ok(userService.getUserMenuAndResource(AuthUtils.currentUser().id!!))
    }

    /**
     * 应用检索
     */
    @JsonSerializeInclude(
        type = Application::class,
        value = ["id", "name", "url", "icon", "clientId", "description", "iconUrl"]
    )
    /**
     * Only the listed Application fields are serialized, so any other fields of the returned
     * applications stay out of the response.
     */
    @PostMapping("/applications")
    fun userApplicationSearch(): HttpResult<MutableList<Application>> {
        // The application list is looked up for the current user's id. A user without an id fails
        // on the !! before the service is called.
        return HttpResult.ok(userService.getUserApplication(AuthUtils.currentUser().id!!))
    }

    /**
     * 当前用户
     *
     * @return 用户信息
     */
    @PostMapping("/current")
    fun current(): HttpResult<UserDetailCacheVO> = HttpResult.ok(AuthUtils.currentUser().desensitize())

    /**
     * 退出
     *
     * @return 退出结果
     */
    @PostMapping("/logout")
    fun logout(): HttpResult<String> {
        // Ends the current session through AuthUtils, then replies with a fixed success message.
        AuthUtils.logout()
        return HttpResult.ok("登出成功")
    }
}
