/*
 * Calls the program's StpInterface directly for a user given one role with one resource, and
 * checks the code and message of several failing calls.
 */
package me.privevo.sso

import cn.dev33.satoken.stp.StpInterface
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired

class ErrorAndLookupTest : ApiTestSupport() {
    @Autowired
    lateinit var stpInterface: StpInterface

    @Test
    fun `Sa-Token's lookups answer the codes of the user's roles and of their resources`() {
        val code = unique("perm")
        ok("/resource/create", mapOf("applicationId" to 1, "name" to code, "code" to code, "type" to "1"))
        // The resource list of application 1 answers a plain list, not a page.
        val resourceId = (ok("/resource/list", mapOf("type" to "application", "data" to 1)) as List<*>).map { map(it) }.single { it["code"] == code }["id"]
        ok("/role/create", mapOf("tenantId" to 1, "name" to code, "code" to code, "resourceIds" to listOf(resourceId)))
        val roleId = rows(ok("/role/list", mapOf("code" to code))).single()["id"]
        ok("/user/grant", mapOf("userId" to createUser(code), "roleIds" to listOf(roleId)))
        // Sa-Token's login id is the plain numeric id as a string, not the encoded id.
        val loginId = plainUserId(code).toString()
        // Both lookups answer codes: the role's own code, and the code of its one resource.
        assertEquals(listOf(code), stpInterface.getRoleList(loginId, "login"))
        assertEquals(listOf(code), stpInterface.getPermissionList(loginId, "login"))
    }

    @Test
    fun `failures answer HTTP 200 with their code and message`() {
        // A validation failure names the field before its message.
        fails(400, "name: 应用名称不能为空", "/application/create", mapOf("description" to "no name"))
        // An unknown path still answers HTTP 200, with 404 in the code.
        assertEquals(404, call("/no/such/path", emptyMap<String, Any>(), admin)["code"])
        fails(401, "未登录或登录已失效, 请重新登录", "/user/current", token = "not-a-token")
        fails(400, "roleIds: 角色不能为空", "/user/grant", mapOf("userId" to rows(ok("/user/list", mapOf("userName" to "admin"))).first()["id"]))
        fails(500, "应用未找到", "/application/modify", mapOf("id" to encodedMissingId(), "name" to "x"))
    }

    /** An encoded id that no application has. */
    private fun encodedMissingId() = me.privevo.common.core.utils.IdEncryptionUtils.encrypt(Long.MAX_VALUE / 2)
}
