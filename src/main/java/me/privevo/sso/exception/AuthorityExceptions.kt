/*
 * Turns a Sa-Token failure into the program's ServiceException, so callers get one error type
 * whose code says whether the caller must log in or lacks rights.
 */
package me.privevo.sso.exception

import cn.dev33.satoken.exception.NotLoginException
import cn.dev33.satoken.exception.NotPermissionException
import cn.dev33.satoken.exception.NotRoleException
import cn.dev33.satoken.exception.SaTokenException
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.core.exception.ServiceException.Exceptions.FORBIDDEN
import me.privevo.common.core.exception.ServiceException.Exceptions.UNAUTHORIZED

/**
 * Sa-Token 认证异常转换
 */
object AuthorityExceptions {

    /**
     * Role and permission failures map to FORBIDDEN with the library's message appended. A missed
     * login and any other Sa-Token failure map to UNAUTHORIZED.
     */
    fun handleSaTokenException(e: SaTokenException): ServiceException = when (e) {
        is NotLoginException -> ServiceException("未登录或登录已失效, 请重新登录", e, UNAUTHORIZED, false)
        is NotRoleException, is NotPermissionException -> ServiceException("无权访问: ${e.message}", e, FORBIDDEN, false)
        else -> ServiceException(e.message, e, UNAUTHORIZED, false)
    }
}
