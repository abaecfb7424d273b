/*
 * Snapshot of the logged-in user that AuthService.login stores in the Sa-Token login session.
 */
package me.privevo.sso.business.cache.vo

import cn.hutool.core.util.DesensitizedUtil
import me.privevo.common.core.encryptor.annotation.IdEncrypt

/**
 * 登录用户信息, 保存在登录会话中
 */
class UserDetailCacheVO {
    @IdEncrypt
    var id: Long? = null
    var userName: String? = null
    var nickName: String? = null
    var mobile: String? = null
    var email: String? = null
    var enterpriseCode: String? = null
    var enterpriseName: String? = null

    /**
     * 脱敏: 手机号和邮箱打码后的副本
     */
    fun desensitize(): UserDetailCacheVO = UserDetailCacheVO().also {
        // Returns a new object and leaves this one unchanged. Only mobile and email are masked,
        // through hutool DesensitizedUtil, and null values stay null.
        it.id = id
        it.userName = userName
        it.nickName = nickName
        it.mobile = mobile?.let { m -> DesensitizedUtil.mobilePhone(m) }
        it.email = email?.let { e -> DesensitizedUtil.email(e) }
        it.enterpriseCode = enterpriseCode
        it.enterpriseName = enterpriseName
    }
}
