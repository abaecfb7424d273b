/*
 * Covers role CRUD, the role list filters, replacing a role's resources per application, the inner
 * role API, and codes that are unique only within a tenant. The helpers take ids from the lists,
 * found by code, rather than from the create calls.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RoleTest : ApiTestSupport() {
    /**
     * Creates a top-level resource of type 0 in the given application and answers its encoded id
     * from that application's tree.
     */
    private fun menu(code: String, applicationId: Int = 1): String {
        ok("/resource/create", mapOf("applicationId" to applicationId, "name" to code, "code" to code, "type" to "0"))
        return (ok("/resource/list", mapOf("type" to "application", "data" to applicationId)) as List<*>).map { map(it) }.single { it["code"] == code }["id"] as String
    }

    private fun roleId(code: String) = rows(ok("/role/list", mapOf("code" to code))).single()["id"] as String

    @Test
    fun `roles are created, listed, read, modified and deleted`() {
        val code = unique("r")
        // extendedParameter is sent as JSON text, which the paramKey and paramValue filters
        // search.
        ok("/role/create", mapOf("tenantId" to 1, "name" to code, "code" to code, "extendedParameter" to """{"level":"$code"}"""))
        val row = rows(ok("/role/list", mapOf("code" to code))).single()
        assertEquals("默认租户", row["tenantName"])
        val id = row["id"] as String
        // The code sent on modify is ignored, as the detail below shows.
        ok("/role/modify", mapOf("id" to id, "name" to "renamed", "code" to "ignored", "extendedParameter" to """{"level":"$code"}"""))
        val detail = map(get("/role/detail/$id"))
        assertEquals("renamed" to code, detail["name"] to detail["code"])
        ok("/role/delete", listOf(id))
        // A deleted role's detail answers 500 with the not-found message.
        assertEquals(500 to "角色未找到", call("/role/detail/$id", token = admin, method = org.springframework.http.HttpMethod.GET).let { it["code"] to it["message"] })
    }

    @Test
    fun `the filters find roles by tenant, user and extended parameter`() {
        val code = unique("f")
        ok("/role/create", mapOf("tenantId" to 1, "name" to code, "code" to code, "extendedParameter" to """{"key":"$code"}"""))
        val tenantId = rows(ok("/role/list", mapOf("code" to code))).single()["tenantId"]
        // paramKey and paramValue match a key and its value inside extendedParameter.
        assertEquals(listOf(code), rows(ok("/role/list", mapOf("paramKey" to "key", "paramValue" to code))).map { it["code"] })
        assertEquals(listOf(code), rows(ok("/role/list", mapOf("tenantId" to tenantId, "name" to code, "size" to 100))).map { it["code"] })
        // The userName and userId filters answer the roles granted to that user.
        assertEquals(listOf("super_admin"), rows(ok("/role/list", mapOf("userName" to "admin"))).map { it["code"] })
        val adminId = rows(ok("/user/list", mapOf("userName" to "admin"))).first { it["userName"] == "admin" }["id"]
        assertEquals(listOf("super_admin"), rows(ok("/role/list", mapOf("userId" to adminId))).map { it["code"] })
    }

    @Test
    fun `a role's resources of one application are replaced and the others stay`() {
        val code = unique("res")
        val kept = menu(unique("k"))
        ok("/role/create", mapOf("tenantId" to 1, "name" to code, "code" to code, "resourceIds" to listOf(kept)))
        val id = roleId(code)
        ok("/application/create", mapOf("name" to code))
        // The dictionary's code is the application's plain id. toString then toInt accepts it
        // whether the JSON gave a number or a string.
        val applicationId = rows(ok("/api/dict/application/list", mapOf("searchType" to "NAME_EXACT", "searchData" to code))).single()["code"].toString().toInt()
        val other = menu(unique("o"), applicationId)
        // Replacing resources for the new application leaves the resources of application 1 in
        // place.
        ok("/role/modify/resource", mapOf("id" to id, "applicationId" to applicationId, "resourceIds" to listOf(other)))
        assertEquals(setOf(kept, other), (get("/role/$id/resource") as List<*>).toSet())
        // An empty list for application 1 drops its resource and keeps the other application's.
        ok("/role/modify/resource", mapOf("id" to id, "applicationId" to 1, "resourceIds" to emptyList<String>()))
        assertEquals(listOf(other), get("/role/$id/resource"))
        // The resource list by role takes the plain role id from the inner API, not the encoded
        // one.
        val plainRoleId = rows(ok("/innerApi/role/search", mapOf("code" to code), null)).single()["id"]
        assertEquals(listOf(other), (ok("/resource/list", mapOf("type" to "role", "data" to plainRoleId)) as List<*>).map { map(it)["id"] })
    }

    @Test
    fun `the inner API creates an enterprise role and answers codes`() {
        val code = unique("e")
        // The inner API needs no token.
        ok("/innerApi/role/createEnterpriseRole", mapOf("tenantId" to 1, "name" to "enterprise role", "code" to code), null)
        assertEquals(listOf(code to "enterprise role"), (ok("/innerApi/getRoleList", mapOf("codes" to listOf(code)), null) as List<*>).map { map(it)["code"] to map(it)["name"] })
    }

    @Test
    fun `a code is unique within one tenant only and a tenant is required`() {
        val code = unique("u")
        ok("/role/create", mapOf("tenantId" to 1, "name" to code, "code" to code))
        fails(400, "角色代码已被使用!", "/role/create", mapOf("tenantId" to 1, "name" to code, "code" to code))
        fails(400, "租户不能为空", "/role/create", mapOf("name" to code, "code" to code))
        ok("/tenant/create", mapOf("name" to code))
        val otherTenant = rows(ok("/innerApi/tenant/search", mapOf("name" to code), null)).single()["id"]
        // The same code is accepted in another tenant, whose plain id comes from the inner search.
        ok("/role/create", mapOf("tenantId" to otherTenant, "name" to code, "code" to code))
    }
}
