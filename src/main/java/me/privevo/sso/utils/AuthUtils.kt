/*
 * Answers who is calling, from the current Sa-Token login and request. A missing or blank clientId
 * header falls back to the configured client marked default, and first throws
 * NoSuchElementException when no client is marked so.
 */
package me.privevo.sso.utils

import cn.dev33.satoken.context.SaHolder
import cn.dev33.satoken.stp.StpUtil
import cn.hutool.extra.spring.SpringUtil
import me.privevo.sso.autoconfig.properties.SSOProperties
import me.privevo.sso.business.cache.vo.UserDetailCacheVO

/**
 * 当前登录信息
 */
object AuthUtils {
    /**
     * 登录会话中保存用户信息的键
     */
    const val USER_SESSION_KEY = "user"

    /**
     * Role code that isSuperAdmin looks for among the current login's roles.
     */
    const val SUPER_ADMIN = "super_admin"

    /**
     * 当前登录用户, 未登录时抛出 NotLoginException
     */
    fun currentUser(): UserDetailCacheVO =
        StpUtil.getSession().getModel(USER_SESSION_KEY, UserDetailCacheVO::class.java)

    /**
     * 请求头 clientId, 没有时取默认客户端
     */
    fun currentClientId(): String =
        SaHolder.getRequest().getHeader("clientId").takeUnless { it.isNullOrBlank() }
            ?: SpringUtil.getBean(SSOProperties::class.java).clients.first { it.default }.clientId!!

    fun isSuperAdmin(): Boolean = StpUtil.hasRole(SUPER_ADMIN)

    fun logout() = StpUtil.logout()
}
