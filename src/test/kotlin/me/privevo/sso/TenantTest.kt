/*
 * Covers tenant CRUD, the tenant list filters checked against the seeded tenant, and locking a
 * tenant to block its users' logins.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.http.HttpMethod

class TenantTest : ApiTestSupport() {
    /**
     * Answers the encoded id from the list, and single needs exactly one row matching the name.
     */
    private fun tenantId(name: String) = rows(ok("/tenant/list", mapOf("name" to name))).single()["id"] as String

    @Test
    fun `tenants are created, read, modified and deleted`() {
        val prefix = unique("t")
        // Only the first tenant gets a domain and an account number, which are read back below.
        ok("/tenant/create", mapOf("name" to "${prefix}a", "domain" to "$prefix.example.com", "accountNumber" to 5))
        ok("/tenant/create", mapOf("name" to "${prefix}b"))
        // The name filter finds both tenants that share the prefix.
        assertEquals(listOf("${prefix}a", "${prefix}b"), rows(ok("/tenant/list", mapOf("name" to prefix))).map { it["name"] })
        val id = tenantId("${prefix}a")
        assertEquals(5, map(get("/tenant/detail/$id"))["accountNumber"])
        ok("/tenant/modify", mapOf("id" to id, "name" to "${prefix}a", "linkman" to "someone"))
        assertEquals("someone", map(get("/tenant/detail/$id"))["linkman"])
        ok("/tenant/delete", listOf(id))
        assertEquals(listOf("${prefix}b"), rows(ok("/tenant/list", mapOf("name" to prefix))).map { it["name"] })
        // A deleted tenant's detail answers 500 with the not-found message.
        assertEquals(500 to "租户未找到", call("/tenant/detail/$id", token = admin, method = HttpMethod.GET).let { it["code"] to it["message"] })
    }

    @Test
    fun `the filters find the seeded tenant by domain, enterprise, user and role`() {
        val seeded = listOf("默认租户")
        // The seeded tenant has domain localhost and is not disabled.
        assertEquals(seeded, rows(ok("/tenant/list", mapOf("domain" to "localhost", "disable" to false))).map { it["name"] })
        // All of these filters given together still find the seeded tenant.
        assertEquals(seeded, rows(ok("/tenant/list", mapOf("enterpriseCode" to "default", "userName" to "admin", "roleCode" to "super_admin"))).map { it["name"] })
        assertEquals(emptyList<Any>(), rows(ok("/tenant/list", mapOf("domain" to "localhost", "disable" to true))))
        assertEquals(emptyList<Any>(), rows(ok("/tenant/list", mapOf("enterpriseCode" to unique("none")))))
    }

    @Test
    fun `the users of a locked tenant cannot log in until it is unlocked`() {
        val name = unique("lock")
        ok("/tenant/create", mapOf("name" to name))
        // Enterprise create takes the plain tenant id from the inner search, while lock below
        // takes the encoded one.
        val plainId = rows(ok("/innerApi/tenant/search", mapOf("name" to name), null)).single()["id"]
        ok("/enterprise/create", mapOf("tenantId" to plainId, "name" to name, "code" to name))
        createUser(name, customerCode = name)
        ok("/tenant/lock", mapOf("id" to tenantId(name), "disable" to true))
        assertEquals(listOf(name), rows(ok("/tenant/list", mapOf("name" to name, "disable" to true))).map { it["name"] })
        // Login is refused for a user whose tenant is disabled.
        fails(400, "用户所属租户已被禁用", "/sso/authorize", mapOf("username" to name, "password" to "Pass@123"), null, mapOf("captcha" to captchaHeader()))
        ok("/tenant/lock", mapOf("id" to tenantId(name), "disable" to false))
        // After unlocking, login succeeds again, since login asserts code 200.
        login(name, "Pass@123")
    }
}
