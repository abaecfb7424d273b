/*
 * Checks that applications get server-chosen credentials, keep them across modifies, and are found
 * through the application dictionary.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ApplicationTest : ApiTestSupport() {
    /**
     * Asks for a page of 1000 so the new application is on the single page read.
     */
    private fun application(name: String) = rows(ok("/application/list", mapOf("size" to 1000))).single { it["name"] == name }

    @Test
    fun `applications get credentials on create that modify keeps, and answer their icon`() {
        val name = unique("app")
        // The clientId sent on create is replaced by one the server picks, as the next assertion
        // checks.
        ok("/application/create", mapOf("name" to name, "clientId" to "chosen", "url" to "http://old/", "iconUrl" to "http://icons/$name.png"))
        val created = application(name)
        assertTrue(created["clientId"] != "chosen" && (created["secret"] as String).isNotBlank())
        val client = mapOf("clientId" to created["clientId"] as String)
        ok("/sso/ticket", headers = client)
        ok("/application/modify", mapOf("id" to created["id"], "name" to name, "clientId" to "other", "secret" to "other", "url" to "http://$name/", "iconUrl" to "http://icons/new.png"))
        // The original clientId still yields a ticket, now pointing at the new url, so modify did
        // not apply the clientId and secret it was sent.
        assertTrue((ok("/sso/ticket", headers = client) as String).startsWith("http://$name/?ticket="))
        ok("/application/modify", mapOf("id" to created["id"], "name" to name, "url" to "http://$name/", "iconUrl" to "http://icons/new.png"))
        val modified = application(name)
        assertEquals(created["clientId"] to created["secret"], modified["clientId"] to modified["secret"])
        assertEquals("http://icons/new.png", ok("/application/icon", token = null, headers = client))
    }

    @Test
    fun `the application dictionary searches by name and id, paged, under both paths`() {
        val name = unique("dict")
        ok("/application/create", mapOf("name" to name))
        val found = ok("/api/dict/application/list", mapOf("searchType" to "NAME_LIKE", "searchData" to name, "page" to 1, "size" to 5))
        assertEquals(listOf(name), rows(found).map { it["name"] })
        assertEquals(5, map(found)["size"])
        // Dictionary rows carry the application id as their code, which the ID search below
        // accepts.
        val id = rows(found).single()["code"]
        assertEquals(listOf(name), rows(ok("/innerApi/dict/application/list", mapOf("searchType" to "ID", "searchData" to id), null)).map { it["name"] })
        // An unknown dictionary type answers code 400, with the type named in the message.
        assertEquals(400 to "不支持的字典类型: unknown", call("/api/dict/unknown/list", emptyMap<String, Any>(), admin).let { it["code"] to it["message"] })
    }
}
