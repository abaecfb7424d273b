/*
 * Smoke-tests a started program. A captcha is answered with an image and a code stored in Redis,
 * and a call without a token is refused.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest : ApiTestSupport() {
    @Test
    fun `the program answers a captcha and refuses a call without a token`() {
        val captcha = map(ok("/sso/captcha", token = null))
        assertTrue((captcha["image"] as String).isNotEmpty())
        assertTrue(!redis.opsForValue().get("verification:code:${captcha["id"]}").isNullOrEmpty())
        fails(401, "未登录或登录已失效, 请重新登录", "/tenant/list", emptyMap<String, Any>(), token = null)
    }
}
