/*
 * Serves SSO login, ticket URLs, captcha images and password recovery under /sso, with the work
 * itself delegated to AuthService. Captchas come from VerificationHelperWithRedis. The client
 * later sends codeId and code RSA-encrypted in the captcha header, and captchaVerification
 * decrypts and validates them before a login or a recovery message is allowed.
 */
package me.privevo.sso.api.sso

import cn.hutool.core.codec.Base64
import cn.hutool.crypto.asymmetric.KeyType
import java.awt.image.RenderedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import javax.validation.Valid
import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.verification.VerificationHelperWithRedis
import me.privevo.common.verification.service.VerificationStatus
import me.privevo.common.verification.service.VerificationType
import me.privevo.sso.api.open.vo.UserLoginVO
import me.privevo.sso.api.sso.vo.VerificationCodeVO
import me.privevo.sso.api.sso.vo.VerificationUserVo
import me.privevo.sso.autoconfig.properties.LoginKeyProperties
import me.privevo.sso.business.user.service.AuthService
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestHeader
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * SSO认证
 */
@RestController
@RequestMapping(
    value = ["/sso"],
    produces = ["application/json;charset=UTF-8"]
)
class SSOAuthController(
    private val authService: AuthService,
    private val verificationHelper: VerificationHelperWithRedis,
    private val loginKeyProperties: LoginKeyProperties
) {

    /**
     * 生成验证码captcha
     */
    @PostMapping("/captcha")
    fun captchaRender(): HttpResult<VerificationCodeVO> {
        // Renders an image code with send = false; the image then goes back to the client in this
        // response.
        val verificationCode = verificationHelper.render(VerificationType.IMAGE, send = false)
        // The image is cast to RenderedImage, written as JPEG into memory, and the bytes are
        // Base64-encoded; use closes the stream.
        val base64Image = ByteArrayOutputStream().use { stream ->
            ImageIO.write(verificationCode.image as RenderedImage, "JPEG", stream)
            Base64.encode(stream.toByteArray())
        }
        // codeId!! throws if the helper returned no id, and the client needs that id to build the
        // captcha header.
        return HttpResult.ok(VerificationCodeVO(verificationCode.codeId!!, base64Image))
    }

    /**
     * 用户登录
     */
    @PostMapping("/authorize")
    fun login(
        @RequestBody @Valid vo: UserLoginVO?,
        @RequestHeader(required = false) callback: String?,
        @RequestHeader(required = false) captcha: String?
    ): HttpResult<String> {
        // The captcha is checked before the body, so a missing captcha fails first even when the
        // body is also missing.
        captchaVerification(captcha)
        ServiceException.requireNotNull(vo) { "用户名密码不能为空" }
        val login = authService.login(vo!!)
        return HttpResult.ok(login.tokenValue)
    }

    /**
     * 构建临时票据
     */
    @PostMapping("/ticket")
    fun buildTicketRedirectUrl(): HttpResult<String> {
        return HttpResult.ok(authService.buildTicketRedirectUrl())
    }

    /**
     * 找回密码 - 生成验证码发送消息
     */
    @PostMapping("/passwordVerifyMessage")
    fun passwordModifyMessage(
        @RequestHeader(required = false) captcha: String?,
        @RequestHeader(required = false) userName: String?
    ): HttpResult<String> {
        // Here the user name is checked before the captcha, the reverse of login's order.
        ServiceException.requireNotNullOrBlank(userName) { "用户名不能为空!" }
        captchaVerification(captcha)
        authService.passwordVerifyMessage(userName)
        return HttpResult.ok()
    }

    /**
     * 找回密码的修改
     */
    @PostMapping("/passwordModify")
    fun passwordModify(@RequestBody vo: VerificationUserVo): HttpResult<String> {
        // 参数校验
        ServiceException.requireNotNullOrBlank(vo.userName) { "用户名不能为空!" }
        ServiceException.requireNotNullOrBlank(vo.verifyCode) { "验证码不能为空!" }
        ServiceException.requireNotNullOrBlank(vo.newPassword) { "新密码不能为空!" }
        // 修改密码
        authService.passwordModify(vo)
        return HttpResult.ok()
    }

    /**
     * Throws ServiceException with ILLEGAL_ARGUMENT on a blank header, an undecryptable value, a
     * wrong part count, or any status other than SUCCESS, passing on the helper's own message in
     * that last case.
     */
    private fun captchaVerification(captcha: String?) {
        ServiceException.requireNotNullOrBlank(captcha) { "验证码不能为空" }
        // 验证码 解密验证, 解密后格式为 codeId|code
        val captchaArgs: List<String> = try {
            // Decrypts with the RSA private key and splits on |; for example "c1|4821" gives
            // codeId c1 and code 4821.
            loginKeyProperties.rsa.decryptStr(captcha, KeyType.PrivateKey).split("|")
        } catch (ignore: Exception) {
            // Any decryption failure is replaced by one message, and the original exception is
            // dropped.
            throw ServiceException("验证码无效,请重试!", type = ServiceException.Exceptions.ILLEGAL_ARGUMENT)
        }
        // A code that contains | or a value without any | gives a count other than two and is
        // rejected.
        if (captchaArgs.size != 2) {
            throw ServiceException("验证码错误,请重试!", type = ServiceException.Exceptions.ILLEGAL_ARGUMENT)
        }
        val verificationStatus = verificationHelper.validate(captchaArgs[0], captchaArgs[1])
        if (verificationStatus != VerificationStatus.SUCCESS) {
            throw ServiceException(
                verificationStatus.message,
                type = ServiceException.Exceptions.ILLEGAL_ARGUMENT
            )
        }
    }
}
