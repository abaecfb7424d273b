/*
 * Follows the ticket, forgotten-password and registration flows end to end. It reads verification
 * codes straight from Redis and checks tickets with Sa-Token in the same JVM.
 */
package me.privevo.sso

import cn.dev33.satoken.sso.SaSsoUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AuthFlowTest : ApiTestSupport() {
    @Test
    fun `a ticket for the current client is checked back to the login id`() {
        // Without a clientId header the ticket is issued for the default client, whose redirect
        // url starts the answer.
        val url = ok("/sso/ticket") as String
        assertTrue(url.startsWith("http://localhost:8080/?ticket="), url)
        // The admin token belongs to login id 1, which the ticket resolves back to.
        assertEquals("1", SaSsoUtil.checkTicket(url.substringAfter("ticket=")).toString())
        fails(500, "application can't be found", "/sso/ticket", headers = mapOf("clientId" to "unknown"))
    }

    @Test
    fun `a code sent for a forgotten password changes it once`() {
        val userName = unique("p")
        createUser(userName)
        ok("/sso/passwordVerifyMessage", token = null, headers = mapOf("captcha" to captchaHeader(), "userName" to userName))
        // The code sent for a password reset is kept in Redis under the user name.
        val code = redis.opsForValue().get("verification:code:password:$userName")
        val body = mapOf("userName" to userName, "verifyCode" to code, "newPassword" to "Changed@1")
        // A wrong code is refused without using up the right one, which still works on the next
        // call.
        fails(400, "验证码错误", "/sso/passwordModify", body + ("verifyCode" to "wrong"), null)
        ok("/sso/passwordModify", body, null)
        assertTrue(login(userName, "Changed@1").isNotBlank())
        // The same code is refused a second time, because a used code no longer exists.
        fails(400, "验证码不存在或已过期", "/sso/passwordModify", body, null)
        fails(500, "用户未找到", "/sso/passwordVerifyMessage", token = null, headers = mapOf("captcha" to captchaHeader(), "userName" to unique("none")))
    }

    @Test
    fun `a registered enterprise and user can log in and are found by module`() {
        val userName = unique("reg")
        val module = unique("mod")
        // Registration needs no token and creates the enterprise, its login user with the initial
        // role, and its parameters.
        val answer = map(ok("/register", mapOf(
            "loginUserName" to userName, "loginPassword" to "Reg@1234", "enterpriseName" to userName, "tel" to "13600000000",
            "mailbox" to "$userName@example.com", "businessModuleCode" to module, "initRole" to "super_admin", "entParameter" to mapOf("level" to 2)
        ), null))
        assertEquals(userName, answer["userName"])
        val code = answer["enterpriseCode"] as String
        val token = login(userName, "Reg@1234")
        assertEquals(listOf("super_admin"), ok("/user/roles", token = token))
        assertEquals("默认租户", rows(ok("/enterprise/list", mapOf("code" to code))).single()["tenantName"])
        // The inner API answers the enterprise parameters as a JSON string, holding the business
        // module code beside the entParameter keys.
        assertEquals(mapOf("businessModuleCode" to module, "level" to 2), map(com.fasterxml.jackson.databind.ObjectMapper().readValue(ok("/innerApi/enterprise/$code", token = null) as String, Map::class.java)))
        // The dictionary type is built from the module code. The registered enterprise is the only
        // row, even when asked as the admin under another client.
        assertEquals(listOf(code), rows(ok("/api/dict/sso_enterprise_$module/list", emptyMap<String, Any>(), headers = mapOf("clientId" to "other"))).map { it["code"] })
    }

    @Test
    fun `registration refuses a blank enterprise name and a taken login name`() {
        fails(400, "企业名称不能为空", "/register", mapOf("loginUserName" to unique("x"), "loginPassword" to "x", "enterpriseName" to " "), null)
        fails(400, "用户名已被使用!", "/register", mapOf("loginUserName" to "admin", "loginPassword" to "x", "enterpriseName" to "x"), null)
        fails(400, "角色未找到", "/register", mapOf("loginUserName" to unique("x"), "loginPassword" to "x", "enterpriseName" to "x", "initRole" to unique("none")), null)
    }
}
