/*
 * Exercises enterprise CRUD, its tenant and code rules, the guard against deleting an enterprise
 * that has users, and enterprise parameters set through the inner API.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EnterpriseTest : ApiTestSupport() {
    @Test
    fun `enterprises are created, listed, read, modified and deleted`() {
        val code = unique("e")
        // Tenant 1 is the seeded tenant, whose name the list answers.
        ok("/enterprise/create", mapOf("tenantId" to 1, "name" to "name$code", "code" to code))
        val row = rows(ok("/enterprise/list", mapOf("name" to "name$code", "code" to code))).single()
        assertEquals("默认租户", row["tenantName"])
        val id = row["id"] as String
        assertEquals(code, map(get("/enterprise/detail/$id"))["code"])
        // The code sent on modify is ignored and only the name changes, as the next assertion
        // shows.
        ok("/enterprise/modify", mapOf("id" to id, "name" to "renamed", "code" to "changed"))
        assertEquals("renamed" to code, map(get("/enterprise/detail/$id")).let { it["name"] to it["code"] })
        // Delete takes a list of encoded ids.
        ok("/enterprise/delete", listOf(id))
        assertEquals(emptyList<Any>(), rows(ok("/enterprise/list", mapOf("code" to code))))
        // The code is still refused after its enterprise was deleted.
        fails(400, "组织机构代码已被使用!", "/enterprise/create", mapOf("tenantId" to 1, "name" to code, "code" to code))
    }

    @Test
    fun `an enterprise needs a tenant and its own code, and is not deleted while it has users`() {
        val code = unique("c")
        fails(400, "租户不能为空", "/enterprise/create", mapOf("name" to code, "code" to code))
        ok("/enterprise/create", mapOf("tenantId" to 1, "name" to code, "code" to code))
        fails(400, "组织机构代码已被使用!", "/enterprise/create", mapOf("tenantId" to 1, "name" to code, "code" to code))
        // The user name is the enterprise code, and the user is placed in that enterprise.
        createUser(code, customerCode = code)
        val id = rows(ok("/enterprise/list", mapOf("code" to code))).single()["id"]
        fails(400, "当前企业下存在用户,无法删除!", "/enterprise/delete", listOf(id))
    }

    @Test
    fun `a new login shows the user's enterprise after it is renamed or the user is moved`() {
        val code = unique("n")
        ok("/enterprise/create", mapOf("tenantId" to 1, "name" to code, "code" to code))
        val id = createUser(code, customerCode = code)
        // Each check logs in afresh, because the test asserts only what a new login shows.
        assertEquals(code, map(ok("/user/current", token = login(code, "Pass@123")))["enterpriseName"])
        ok("/enterprise/modify", mapOf("id" to rows(ok("/enterprise/list", mapOf("code" to code))).single()["id"], "name" to "renamed"))
        assertEquals("renamed", map(ok("/user/current", token = login(code, "Pass@123")))["enterpriseName"])
        // Moving the user to the seeded enterprise changes the code that a new login reports.
        ok("/user/modify", mapOf("id" to id, "customerCode" to "default"))
        assertEquals("default", map(ok("/user/current", token = login(code, "Pass@123")))["enterpriseCode"])
    }

    @Test
    fun `an enterprise parameter is set and read back through the inner API`() {
        val value = unique("v")
        ok("/enterprise/create", mapOf("tenantId" to 1, "name" to value, "code" to value))
        // Both the seeded enterprise and a new one are checked, each with no token on the inner
        // API.
        for (code in listOf("default", value)) {
            ok("/innerApi/setEntParameter", mapOf("enterpriseCode" to code, "paramKey" to "testKey", "paramValue" to value), null)
            // The inner API answers the parameters as a JSON string, which is parsed here into a
            // map.
            val parameters = com.fasterxml.jackson.databind.ObjectMapper().readValue(ok("/innerApi/enterprise/$code", token = null) as String, Map::class.java)
            assertEquals(value, parameters["testKey"])
        }
    }
}
