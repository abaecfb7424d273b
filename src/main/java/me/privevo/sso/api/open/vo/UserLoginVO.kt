package me.privevo.sso.api.open.vo

import javax.validation.constraints.NotBlank

/**
 * 用户登录视图模型
 *
 */
class UserLoginVO {
    /**
     * 登录名
     */
    @NotBlank(message = "用户名不能为空")
    var username: String? = null

    /**
     * 密码
     */
    @NotBlank(message = "密码不能为空")
    var password: String? = null

    /**
     * 验证码
     */
    var verifyCode: String = ""
}
