// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.verification

import cn.hutool.captcha.CaptchaUtil
import cn.hutool.core.img.ImgUtil
import cn.hutool.core.util.IdUtil
import cn.hutool.core.util.RandomUtil
import java.awt.Color
import java.util.concurrent.TimeUnit
import me.privevo.common.verification.service.VerificationStatus
import me.privevo.common.verification.service.VerificationType
import org.slf4j.LoggerFactory
import org.springframework.data.redis.core.StringRedisTemplate
import org.springframework.stereotype.Component

/**
 * Verification codes kept in Redis for a few minutes under a codeId.
 */
@Component
class VerificationHelperWithRedis(private val redis: StringRedisTemplate) {

    /** A rendered code: its id, and its image for IMAGE. */
    class VerificationCode(val codeId: String?, val image: Any?)

    /**
     * Makes a code, keeps it under codeId (a new one when none is given) and, with send, sends it to target.
     * Sending is a stand-in: it logs the target and the code, and reaches no SMS or mail gateway.
     */
    fun render(type: VerificationType, send: Boolean, codeId: String? = null, target: String? = null): VerificationCode {
        val captcha = if (type == VerificationType.IMAGE) CaptchaUtil.createLineCaptcha(120, 40).apply { setBackground(Color.WHITE) } else null
        val code = captcha?.code ?: RandomUtil.randomNumbers(6)
        val id = codeId ?: IdUtil.simpleUUID()
        redis.opsForValue().set(key(id), code, EXPIRE_MINUTES, TimeUnit.MINUTES)
        if (send) logger.info("[message stand-in] verification code {} sent to {}", code, target)
        // An opaque RGB image, so the caller can write it as JPEG.
        return VerificationCode(id, captcha?.let { ImgUtil.toBufferedImage(it.image, ImgUtil.IMAGE_TYPE_JPG) })
    }

    /** SUCCESS, and the code is used up, when it matches the one kept under codeId. */
    fun validate(codeId: String, code: String): VerificationStatus {
        val expected = redis.opsForValue().get(key(codeId)) ?: return VerificationStatus.EXPIRED
        if (!expected.equals(code, ignoreCase = true)) return VerificationStatus.FAILED
        redis.delete(key(codeId))
        return VerificationStatus.SUCCESS
    }

    private fun key(codeId: String) = "verification:code:$codeId"

    companion object {
        private val logger = LoggerFactory.getLogger(VerificationHelperWithRedis::class.java)
        const val EXPIRE_MINUTES = 5L
    }
}
