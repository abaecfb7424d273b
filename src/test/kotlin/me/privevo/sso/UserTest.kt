/*
 * Drives the user endpoints end to end through the request helpers inherited from ApiTestSupport,
 * building names from unique prefixes. The tests cover the user lifecycle, role grants and how
 * they reach a token issued earlier, and the menus, resource codes and applications that follow
 * from roles. They also cover locking, password reset, refused input and the list filters. Public
 * routes carry ids as strings, while the innerApi routes are called without a token and address
 * the user by plainUserId.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UserTest : ApiTestSupport() {
    /**
     * Creates a role in tenant 1 with code as both name and code, and answers its string id.
     */
    private fun createRole(code: String, resourceIds: List<String>? = null): String {
        ok("/role/create", mapOf("tenantId" to 1, "name" to code, "code" to code, "resourceIds" to resourceIds))
        // single() throws unless the code filter returns exactly one row, so each call needs a
        // code no other role has.
        return rows(ok("/role/list", mapOf("code" to code))).single()["id"] as String
    }

    @Test
    fun `users are created, listed without passwords, modified and deleted`() {
        val prefix = unique("u")
        val first = createUser("${prefix}a")
        createUser("${prefix}b")
        val listed = rows(ok("/user/list", mapOf("userName" to prefix)))
        // The userName filter matches both users by prefix, and the assertion also fixes their
        // order as a before b.
        assertEquals(listOf("${prefix}a", "${prefix}b"), listed.map { it["userName"] })
        assertTrue(listed.all { !it.containsKey("password") && it["id"] is String && it["enterpriseName"] == "默认机构" })
        ok("/user/modify", mapOf("id" to first, "nickName" to "renamed", "mobile" to "13700000000"))
        assertEquals("renamed", rows(ok("/user/list", mapOf("userName" to "${prefix}a"))).single()["nickName"])
        // Delete takes a bare JSON list of ids, not an object.
        ok("/user/delete", listOf(first))
        assertEquals(listOf("${prefix}b"), rows(ok("/user/list", mapOf("userName" to prefix))).map { it["userName"] })
    }

    @Test
    fun `granted roles show on the user and, at once, on its own login`() {
        val userName = unique("g")
        val id = createUser(userName)
        val token = login(userName, "Pass@123")
        assertEquals(emptyList<String>(), ok("/user/roles", token = token))
        val role = createRole(unique("r"))
        // The grant comes after login, so the checks below show the existing token picks up roles
        // granted later.
        ok("/user/grant", mapOf("userId" to id, "roleIds" to listOf(role)))
        assertEquals(listOf(role), (get("/user/$id/role") as List<*>).map { map(it)["id"] })
        // /user/roles answers role codes rather than ids, so the expected code is read back
        // through the role list by id.
        assertEquals(listOf(rows(ok("/role/list", mapOf("ids" to listOf(role)))).single()["code"]), ok("/user/roles", token = token))
        assertEquals(listOf(userName), rows(ok("/user/list", mapOf("roleId" to role))).map { it["userName"] })
    }

    @Test
    fun `menus, resource codes and applications come from the user's roles`() {
        val code = unique("menu")
        ok("/resource/create", mapOf("applicationId" to 1, "name" to code, "code" to code, "type" to "0", "sort" to 1))
        val menuId = ok("/resource/list", mapOf("type" to "application", "data" to 1)).let { tree -> (tree as List<*>).map { map(it) }.single { it["code"] == code }["id"] as String }
        val userName = unique("m")
        val id = createUser(userName)
        ok("/user/grant", mapOf("userId" to id, "roleIds" to listOf(createRole(unique("r"), listOf(menuId)))))
        val token = login(userName, "Pass@123")
        val menus = map(ok("/user/menus", token = token))
        assertEquals(listOf(menuId), (menus["menus"] as List<*>).map { map(it)["id"] })
        // This route takes the plain id from plainUserId, is called with no token, and answers the
        // codes of the role's resources.
        assertEquals(listOf(code), ok("/innerApi/user/${plainUserId(userName)}/resource", token = null))
        val applications = (ok("/user/applications", token = token) as List<*>).map { map(it) }
        assertEquals(listOf("sso"), applications.map { it["clientId"] })
        assertFalse(applications.single().containsKey("secret"))
    }

    @Test
    fun `a renamed or deleted resource shows at once in the user's menus and codes`() {
        val codes = listOf(unique("kept"), unique("gone"))
        codes.forEach { ok("/resource/create", mapOf("applicationId" to 1, "name" to it, "code" to it, "type" to "0")) }
        // Sorting by position in codes makes ids[0] the kept resource and ids[1] the deleted one,
        // whatever order the list returns.
        val ids = (ok("/resource/list", mapOf("type" to "application", "data" to 1)) as List<*>).map { map(it) }.filter { it["code"] in codes }.sortedBy { codes.indexOf(it["code"]) }.map { it["id"] as String }
        val userName = unique("c")
        ok("/user/grant", mapOf("userId" to createUser(userName), "roleIds" to listOf(createRole(unique("r"), ids))))
        val token = login(userName, "Pass@123")
        assertEquals(2, (map(ok("/user/menus", token = token))["menus"] as List<*>).size)
        ok("/resource/modify", mapOf("id" to ids[0], "name" to "renamed", "type" to "0"))
        // Each name began equal to its code, so the menus show the new name first and the
        // untouched code second.
        assertEquals(listOf("renamed", codes[1]), (map(ok("/user/menus", token = token))["menus"] as List<*>).map { map(it)["name"] })
        ok("/resource/delete/${ids[1]}")
        // The deleted resource's code drops out of the inner route's answer without a new login.
        assertEquals(listOf(codes[0]), ok("/innerApi/user/${plainUserId(userName)}/resource", token = null))
    }

    @Test
    fun `a locked user cannot log in, and a reset password works`() {
        val userName = unique("l")
        val id = createUser(userName)
        ok("/user/lock", mapOf("id" to id, "disable" to true))
        // The password is right and a captcha header is sent, so this refusal comes from the lock
        // alone.
        fails(400, "用户已被锁定", "/sso/authorize", mapOf("username" to userName, "password" to "Pass@123"), null, mapOf("captcha" to captchaHeader()))
        ok("/user/lock", mapOf("id" to id, "disable" to false))
        ok("/user/password/reset", mapOf("username" to userName, "password" to "New@456"))
        assertTrue(login(userName, "New@456").isNotBlank())
        ok("/innerApi/user/password/check", mapOf("username" to userName, "password" to "New@456"), null)
    }

    @Test
    fun `a duplicate name, an unknown enterprise, an empty grant and a taken field are refused`() {
        val userName = unique("d")
        val id = createUser(userName)
        fails(400, "用户名已被使用!", "/user/create", mapOf("userName" to userName, "password" to "x", "customerCode" to "default"))
        // An unknown customerCode is answered with 500, not 400 like the other refusals here.
        fails(500, "机构未找到", "/user/create", mapOf("userName" to unique("d"), "password" to "x", "customerCode" to "none"))
        // An empty roleIds list and a missing one are refused with different messages.
        fails(400, "roleIds: 请至少选择一个角色", "/user/grant", mapOf("userId" to id, "roleIds" to emptyList<String>()))
        fails(400, "roleIds: 角色不能为空", "/user/grant", mapOf("userId" to id))
        // The test relies on createUser having given the user this email address, so the check
        // reports it as taken.
        fails(400, "$userName@example.com已被使用!", "/user/columnValidCheck", mapOf("type" to "email", "data" to "$userName@example.com"), null)
        ok("/user/columnValidCheck", mapOf("type" to "email", "data" to "$userName@example.com", "id" to id), null)
        fails(400, "非法参数", "/user/columnValidCheck", mapOf("type" to "password", "data" to "x"), null)
    }

    @Test
    fun `the filters narrow the list and grant replaces roles where append adds them`() {
        val prefix = unique("f")
        val id = createUser("${prefix}x")
        createUser("${prefix}y")
        val first = createRole(unique("r"))
        val second = createRole(unique("r"))
        ok("/user/grant", mapOf("userId" to id, "roleIds" to listOf(first)))
        ok("/user/grant", mapOf("userId" to id, "roleIds" to listOf(second)))
        // The second grant replaces the first role rather than adding to it.
        assertEquals(listOf(second), (get("/user/$id/role") as List<*>).map { map(it)["id"] })
        val firstCode = rows(ok("/role/list", mapOf("ids" to listOf(first)))).single()["code"]
        // The inner append route takes the plain user id and role codes, and adds to the roles the
        // user already has.
        ok("/innerApi/user/appendRole", mapOf("userId" to plainUserId("${prefix}x"), "codes" to listOf(firstCode)), null)
        assertEquals(setOf(first, second), (get("/user/$id/role") as List<*>).map { map(it)["id"] }.toSet())
        assertEquals(listOf("${prefix}x"), rows(ok("/user/list", mapOf("roleCode" to firstCode))).map { it["userName"] })
        // createRole puts every role in tenant 1, so this reads that tenant id back in the form
        // the list filter expects.
        val tenantId = rows(ok("/role/list", mapOf("ids" to listOf(first)))).single()["tenantId"]
        // A blank nickName does not narrow the list, so both users named in userNames come back.
        assertEquals(listOf("${prefix}x", "${prefix}y"), rows(ok("/user/list", mapOf("tenantId" to tenantId, "nickName" to "", "userNames" to listOf("${prefix}x", "${prefix}y")))).map { it["userName"] })
        assertEquals(listOf("${prefix}y"), rows(ok("/user/list", mapOf("ids" to listOf(rows(ok("/user/list", mapOf("userName" to "${prefix}y"))).single()["id"])))).map { it["userName"] })
    }
}
