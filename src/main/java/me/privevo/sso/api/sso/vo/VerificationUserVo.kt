/*
 * Holds the nullable user name, verification code, new password and old password supplied for a
 * user check.
 */
package me.privevo.sso.api.sso.vo

class VerificationUserVo {
    // 用户名
    var userName: String? = null
    // 验证码
    var verifyCode: String? = null
    // 新密码
    var newPassword: String? = null
    // 旧密码
    var oldPassword: String? = null
}
