/*
 * Answers internal calls under /innerApi for user, role, tenant and enterprise data, each handler
 * delegating to one injected service and wrapping the outcome in an HttpResult. Handlers that only
 * act return a bare ok once the service call returns, so any exception from the service skips that
 * return. The class carries SkipIdEncrypt and SkipIdDecrypt, unlike EnterpriseController, whose
 * ids arrive through IdDecrypt parameters.
 */
package me.privevo.sso.api.open

import javax.validation.Valid

import me.privevo.common.core.encryptor.annotation.SkipIdDecrypt
import me.privevo.common.core.encryptor.annotation.SkipIdEncrypt
import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.entity.PageResult
import me.privevo.common.utils.ValidatorHelper
import me.privevo.sso.api.open.vo.Append
import me.privevo.sso.api.open.vo.EnterpriseParamVO
import me.privevo.sso.api.open.vo.RoleSearchVO
import me.privevo.sso.api.open.vo.UserGrantRoleVO
import me.privevo.sso.api.open.vo.UserLoginVO
import me.privevo.sso.api.open.vo.UserSearchVO
import me.privevo.sso.api.role.vo.RoleListVO
import me.privevo.sso.api.role.vo.RoleVO
import me.privevo.sso.api.tenant.vo.TenantSearchVO
import me.privevo.sso.api.user.vo.MenuAndResourceVO
import me.privevo.sso.api.user.vo.UserListVO
import me.privevo.sso.business.cache.CacheService
import me.privevo.sso.business.enterprise.service.EnterpriseService
import me.privevo.sso.business.role.service.RoleService
import me.privevo.sso.business.tenant.po.Tenant
import me.privevo.sso.business.tenant.service.TenantService
import me.privevo.sso.business.user.po.User
import me.privevo.sso.business.user.service.UserService

import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * @className: InnerApiController
 * @description: 内部请求服务
 */
@SkipIdEncrypt
@SkipIdDecrypt
@RestController
@RequestMapping(value = ["/innerApi"], produces = ["application/json;charset=UTF-8"])
class InnerApiController(
    private val userService: UserService,
    private val roleService: RoleService,
    private val tenantService: TenantService,
    private val cacheService: CacheService,
    private val enterpriseService: EnterpriseService
) {
    /**
     * Success means checkPassword returned without throwing; the non-null assertion turns a
     * missing body into a NullPointerException before the service is reached.
     */
    @PostMapping(value = ["/user/password/check"])
    fun checkUserPassword(@RequestBody @Valid vo: UserLoginVO?): HttpResult<String> {
        userService.checkPassword(vo!!)
        return HttpResult.ok()
    }

    @PostMapping(value = ["/user/search"])
    fun userSearch(@RequestBody vo: UserSearchVO?): HttpResult<PageResult<UserListVO>> {
        return HttpResult.page(userService.list(vo!!))
    }

    /**
     * userNames must be present or the non-null assertion throws; each returned user has its
     * password set to null before the list is sent back, so no password value appears in the
     * response.
     */
    @PostMapping(value = ["/user/search/userNames"])
    fun searchUserByUserNames(@RequestBody vo: UserSearchVO): HttpResult<List<User>> {
        val users: List<User> = userService.loadUserByUserNames(vo.userNames!!)
        users.forEach { user: User -> user.password = null }
        return HttpResult.ok(users)
    }

    @PostMapping(value = ["/role/search"])
    fun roleSearch(@RequestBody vo: RoleSearchVO?): HttpResult<PageResult<RoleVO>> {
        return HttpResult.page(roleService.list(vo!!))
    }

    @PostMapping(value = ["/tenant/search"])
    fun tenantSearch(@RequestBody vo: TenantSearchVO?): HttpResult<PageResult<Tenant>> {
        return HttpResult.page(tenantService.list(vo!!))
    }

    /**
     * Reads the user's roles through the cache service rather than RoleService and returns only
     * their codes, so roles coded admin and auditor give [admin, auditor]; any role with a null
     * code makes the non-null assertion throw.
     */
    @PostMapping(value = ["/user/{userId}/roles"])
    fun userRoleSearch(@PathVariable userId: Long): HttpResult<List<String>> {
        val roleCodes = cacheService.getUserRoles(userId).map { it.code!! }.toMutableList()
        return HttpResult.ok(roleCodes)
    }

    @PostMapping(value = ["/user/{userId}/menuAndResource"])
    fun userMenuAndResourceSearch(@PathVariable userId: Long): HttpResult<MenuAndResourceVO> {
        return HttpResult.ok(userService.getUserMenuAndResource(userId, false))
    }

    /**
     * Returns only the codes of the user's resources, and a null code among them throws.
     */
    @PostMapping(value = ["/user/{userId}/resource"])
    fun userResourceSearch(@PathVariable userId: Long): HttpResult<List<String>> {
        return HttpResult.ok(
            userService.getUserResource(userId)
                .map { it.code!! }
        )
    }

    /**
     * 为用户追加角色
     *
     * @param vo UserGrantRoleVO
     * @return HttpResult<String>
     */
    @PostMapping(value = ["/user/appendRole"])
    fun appendRole(@RequestBody @Valid vo: UserGrantRoleVO): HttpResult<String> {
        // 校验
        ValidatorHelper.validateAndThrowException(vo, Append::class.java)
        // By this point @Valid has checked the default constraint group and the helper has checked
        // the Append group, which @Valid alone does not cover; a failure in either stops the call
        // before the role is appended.
        userService.appendRole(vo)
        return HttpResult.ok()
    }

    /**
     * 创建企业对应的角色
     */
    @PostMapping(value = ["/role/createEnterpriseRole"])
    fun createRole(@RequestBody @Valid vo: RoleVO): HttpResult<String> {
        roleService.createEnterpriseRole(vo)
        return HttpResult.ok()
    }

    /**
     * 查询企业专属参数
     */
    @PostMapping(value = ["/enterprise/{enterpriseCode}"])
    fun entParameter(@PathVariable enterpriseCode: String): HttpResult<String> {
        // The enterprise is picked by the code in the path, not by id, and the service's string
        // becomes the response data.
        return HttpResult.ok(enterpriseService.entParameter(enterpriseCode))
    }

    /**
     * 设置企业专属参数
     */
    @PostMapping(value = ["/setEntParameter"])
    fun setEntParameter(@RequestBody enterpriseParamVO: EnterpriseParamVO): HttpResult<String> {
        // The parameter body reaches the service without any bean validation here.
        enterpriseService.setEntParameter(enterpriseParamVO)
        return HttpResult.ok()
    }

    /**
     * Unlike roleSearch, this returns a plain list with no paging wrapper.
     */
    @PostMapping(value = ["/getRoleList"])
    fun getRoleList(@RequestBody data: RoleSearchVO): HttpResult<List<RoleListVO>> {
        return HttpResult.ok(roleService.getRoleList(data))
    }
}
