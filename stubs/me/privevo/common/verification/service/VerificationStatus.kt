// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.verification.service

/** The outcome of checking a verification code. */
enum class VerificationStatus(val message: String) {
    SUCCESS("验证成功"),
    EXPIRED("验证码不存在或已过期"),
    FAILED("验证码错误")
}

/** What a verification code is shown as: an image captcha, or a numeric code sent in a message. */
enum class VerificationType { IMAGE, MESSAGE }
