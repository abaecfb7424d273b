/*
 * Handles sign-in, SSO ticket redirects, password recovery and self-registration. login checks
 * credentials through UserService, opens a Sa-Token login and stores a UserDetailCacheVO in that
 * login's session. Password recovery takes two calls that share a verification code keyed by
 * passwordCodeId. passwordVerifyMessage sends the code, and passwordModify validates it before
 * resetting the password. register creates an enterprise, then its user, and grants an initial
 * role when one is named.
 */
package me.privevo.sso.business.user.service

import cn.dev33.satoken.sso.SaSsoUtil
import cn.dev33.satoken.stp.SaTokenInfo
import cn.dev33.satoken.stp.StpUtil
import cn.hutool.core.util.IdUtil
import cn.hutool.json.JSONUtil
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.verification.VerificationHelperWithRedis
import me.privevo.common.verification.service.VerificationStatus
import me.privevo.common.verification.service.VerificationType
import me.privevo.sso.api.open.vo.UserLoginVO
import me.privevo.sso.api.sso.ParamConstant
import me.privevo.sso.api.sso.vo.VerificationUserVo
import me.privevo.sso.api.user.vo.UserCreateVO
import me.privevo.sso.business.application.service.ApplicationService
import me.privevo.sso.business.cache.vo.UserDetailCacheVO
import me.privevo.sso.business.enterprise.po.Enterprise
import me.privevo.sso.business.enterprise.repository.EnterpriseRepository
import me.privevo.sso.business.enterprise.service.EnterpriseService
import me.privevo.sso.business.role.po.QRole
import me.privevo.sso.business.role.repository.RoleRepository
import me.privevo.sso.utils.AuthUtils
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

/**
 * 登录、票据、找回密码与注册
 */
@Service
class AuthService(
    private val userService: UserService,
    private val enterpriseService: EnterpriseService,
    private val enterpriseRepository: EnterpriseRepository,
    private val roleRepository: RoleRepository,
    private val applicationService: ApplicationService,
    private val verificationHelper: VerificationHelperWithRedis
) {
    private val roleDomain = QRole.role

    @Transactional(readOnly = true)
    fun login(vo: UserLoginVO): SaTokenInfo {
        val user = userService.checkPassword(vo)
        // These checks run after the password check, so a wrong password is reported before a
        // locked account. A user with no enterprise or tenant passes the tenant check, because the
        // null-safe chain yields null, not true.
        ServiceException.requireTrue(!user.disable) { "用户已被锁定" }
        ServiceException.requireTrue(user.enterprise?.tenant?.disable != true) { "用户所属租户已被禁用" }
        // getSession and getTokenInfo below act on this login, so it must come first.
        StpUtil.login(user.id)
        val enterprise = enterpriseService.loadEnterpriseByUserId(user.id!!)
        StpUtil.getSession().set(AuthUtils.USER_SESSION_KEY, UserDetailCacheVO().apply {
            id = user.id
            userName = user.userName
            nickName = user.nickName
            mobile = user.mobile
            email = user.email
            enterpriseCode = enterprise.code
            enterpriseName = enterprise.name
        })
        return StpUtil.getTokenInfo()
    }

    /**
     * 当前客户端的票据跳转地址
     */
    fun buildTicketRedirectUrl(): String {
        val clientId = AuthUtils.currentClientId()
        val application = applicationService.loadApplicationByClientId(clientId)
        // Needs a logged-in caller. The login id, the client id and the application's url are
        // combined into the redirect.
        return SaSsoUtil.buildRedirectUrl(StpUtil.getLoginId(), clientId, application.url)
    }

    /**
     * 找回密码: 生成验证码发送至用户手机, 没有手机时发送至邮箱
     */
    @Transactional(readOnly = true)
    fun passwordVerifyMessage(userName: String?) {
        val user = userService.loadUserByUserName(userName.orEmpty()) ?: throw ServiceException("用户未找到")
        // The code is stored under passwordCodeId(userName), so passwordModify can validate it
        // with the same user name.
        verificationHelper.render(VerificationType.MESSAGE, true, passwordCodeId(userName!!), user.mobile ?: user.email)
    }

    @Transactional
    fun passwordModify(vo: VerificationUserVo) {
        val status = verificationHelper.validate(passwordCodeId(vo.userName!!), vo.verifyCode!!)
        // Any status other than SUCCESS is raised as an illegal-argument error carrying that
        // status's message, and the password stays unchanged.
        if (status != VerificationStatus.SUCCESS) {
            throw ServiceException(status.message, type = ServiceException.Exceptions.ILLEGAL_ARGUMENT)
        }
        userService.passwordReset(UserLoginVO().apply {
            username = vo.userName
            password = vo.newPassword
        })
    }

    /**
     * Example: user name alice gives the code id password:alice.
     */
    private fun passwordCodeId(userName: String) = "password:$userName"

    /**
     * 注册: 创建企业与其用户, initRole 给出时授予该角色, 企业归属该角色的租户
     */
    @Transactional
    fun register(map: Map<String, Any>): Map<String, Any> {
        // Reads a value as text, or null when the key is missing.
        fun value(key: String) = map[key]?.toString()
        ServiceException.requireNotNullOrBlank(value(ParamConstant.LOGIN_USER_NAME)) { "登录名不能为空" }
        ServiceException.requireNotNullOrBlank(value(ParamConstant.LOGIN_PASSWORD)) { "密码不能为空" }
        ServiceException.requireNotNullOrBlank(value(ParamConstant.ENTERPRISE_NAME)) { "企业名称不能为空" }
        // When an initial role code is given, the first live role with that code is used, from
        // whichever tenant holds it. An unknown code stops registration before anything is saved.
        val role = value(ParamConstant.INIT_ROLE)?.let { code ->
            roleRepository.findAll(roleDomain.delete.isFalse.and(roleDomain.code.eq(code))).firstOrNull()
                ?: throw ServiceException("角色未找到", type = ServiceException.Exceptions.ILLEGAL_ARGUMENT)
        }
        // Collects the five listed keys whose values are not null, then adds the entries of
        // ENT_PARAMETER when that value is a map. On a shared key, the ENT_PARAMETER entry wins.
        // The result is stored as JSON in entParameter.
        val parameter = listOf(
            ParamConstant.BUSINESS_MODULE_CODE,
            ParamConstant.BUSINESS_MODULE_NAME,
            ParamConstant.ENTERPRISE_TYPE_CODE,
            ParamConstant.IS_AGENCY_RETURN_TAX,
            ParamConstant.BUSINESS_MAN
        ).filter { map[it] != null }.associateWith { map[it] } + (map[ParamConstant.ENT_PARAMETER] as? Map<*, *>).orEmpty()

        // The enterprise is saved before the user so that UserService.create can resolve it by
        // customerCode. Its code is a fresh snowflake id string, and its tenant is the role's
        // tenant, or none when no role was given.
        val enterprise = enterpriseRepository.save(Enterprise().apply {
            tenant = role?.tenant
            name = value(ParamConstant.ENTERPRISE_NAME)
            code = IdUtil.getSnowflakeNextIdStr()
            linkman = value(ParamConstant.LINKMAN)
            mobile = value(ParamConstant.TEL)
            entParameter = JSONUtil.toJsonStr(parameter)
        })
        val user = userService.create(UserCreateVO().apply {
            userName = value(ParamConstant.LOGIN_USER_NAME)
            password = value(ParamConstant.LOGIN_PASSWORD)
            nickName = value(ParamConstant.NICKNAME)
            email = value(ParamConstant.MAILBOX)
            mobile = value(ParamConstant.TEL)
            customerCode = enterprise.code
        })
        // Goes through addUser, which skips a user the role already lists.
        role?.let { userService.addUser(it, user) }
        return mapOf("userId" to user.id!!, "userName" to user.userName!!, "enterpriseCode" to enterprise.code!!)
    }
}
