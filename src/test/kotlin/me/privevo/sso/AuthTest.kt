/*
 * Covers login with a captcha, the current-user view, how the enterprise dictionary is scoped,
 * logout, and the ways login is refused.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AuthTest : ApiTestSupport() {
    @Test
    fun `a user logs in with the captcha and the token opens the API`() {
        // Reading admin runs the captcha login the first time.
        assertTrue(admin.isNotBlank())
        assertEquals(listOf("super_admin"), ok("/user/roles"))
    }

    @Test
    fun `the current user comes with its id encoded and mobile and email masked`() {
        val current = map(ok("/user/current"))
        assertEquals("admin", current["userName"])
        // The mobile keeps its first three and last four digits, and the email keeps the first
        // letter of its local part.
        assertEquals("138****0000", current["mobile"])
        assertEquals("a****@example.com", current["email"])
        assertEquals("default", current["enterpriseCode"])
        // The current user's id is the same encoded id that the user list answers.
        assertEquals(rows(ok("/user/list", mapOf("userName" to "admin"))).single { it["userName"] == "admin" }["id"], current["id"])
        assertEquals(listOf("super_admin"), (get("/user/${current["id"]}/role") as List<*>).map { map(it)["code"] })
    }

    @Test
    fun `the enterprise dictionary answers every enterprise to a super admin and its own to anyone else`() {
        val code = unique("ent")
        ok("/enterprise/create", mapOf("tenantId" to 1, "name" to code, "code" to code))
        val userName = unique("dict")
        createUser(userName, customerCode = code)
        val all = rows(ok("/api/dict/enterprise/list", mapOf("size" to 1000))).map { it["code"] }
        assertTrue(all.containsAll(listOf("default", code)))
        // Another clientId header does not change what the super admin sees.
        assertEquals(all, rows(ok("/api/dict/enterprise/list", mapOf("size" to 1000), headers = mapOf("clientId" to "other"))).map { it["code"] })
        // The new user's own token is passed as the token argument, and that user sees only its
        // own enterprise.
        assertEquals(listOf(code), rows(ok("/api/dict/enterprise/list", emptyMap<String, Any>(), login(userName, "Pass@123"))).map { it["code"] })
    }

    @Test
    fun `after logout the token no longer works`() {
        val userName = unique("out")
        createUser(userName)
        val token = login(userName, "Pass@123")
        assertEquals("登出成功", ok("/user/logout", token = token))
        // The token used for logout is refused with the not-logged-in answer.
        fails(401, "未登录或登录已失效, 请重新登录", "/user/current", token = token)
    }

    @Test
    fun `login refuses a wrong password, a wrong or missing captcha, a locked user and a missing body`() {
        val body = mapOf("username" to "admin", "password" to "wrong")
        // A wrong password answers code 500, while captcha and body faults answer 400.
        fails(500, "用户名或密码错误", "/sso/authorize", body, null, mapOf("captcha" to captchaHeader()))
        fails(400, "验证码无效,请重试!", "/sso/authorize", body, null, mapOf("captcha" to "not-rsa"))
        fails(400, "验证码不能为空", "/sso/authorize", body, null)
        fails(400, "用户名密码不能为空", "/sso/authorize", null, null, mapOf("captcha" to captchaHeader()))
        val userName = unique("locked")
        val id = createUser(userName)
        // Locking takes the encoded id from createUser.
        ok("/user/lock", mapOf("id" to id, "disable" to true))
        fails(400, "用户已被锁定", "/sso/authorize", mapOf("username" to userName, "password" to "Pass@123"), null, mapOf("captcha" to captchaHeader()))
    }
}
