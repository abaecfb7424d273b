/*
 * Checks resource trees of application 1. Children nest under their parent, a parent is deleted
 * only after its children, and duplicate codes and bad input are refused.
 */
package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ResourceTest : ApiTestSupport() {
    /**
     * The list for application 1 answers top-level resources, each with its children.
     */
    private fun tree() = (ok("/resource/list", mapOf("type" to "application", "data" to 1)) as List<*>).map { map(it) }

    @Test
    fun `a menu and its child form a tree, are read, modified and deleted leaf first`() {
        val code = unique("menu")
        ok("/resource/create", mapOf("applicationId" to 1, "name" to code, "code" to code, "type" to "0", "sort" to 1))
        val parentId = tree().single { it["code"] == code }["id"] as String
        ok("/resource/create", mapOf("applicationId" to 1, "name" to "child", "code" to "$code-child", "type" to "0", "parentId" to parentId))
        // The child is read from its parent's children, not from the top level.
        val child = map((tree().single { it["id"] == parentId }["children"] as List<*>).single())
        assertEquals("$code-child" to parentId, child["code"] to child["parentId"])
        val childId = child["id"] as String
        assertEquals(parentId, map(get("/resource/detail/$childId"))["parentId"])
        ok("/resource/modify", mapOf("id" to childId, "name" to "renamed", "type" to "0"))
        assertEquals("renamed", map(get("/resource/detail/$childId"))["name"])
        // Delete takes the id in the path and no body, and refuses a parent that still has
        // children.
        fails(400, "请先删除资源下的子资源信息!", "/resource/delete/$parentId")
        ok("/resource/delete/$childId")
        ok("/resource/delete/$parentId")
        assertEquals(emptyList<Any>(), tree().filter { it["code"] == code })
    }

    @Test
    fun `a duplicate code, an unknown list type and a missing parent are refused`() {
        val code = unique("dup")
        ok("/resource/create", mapOf("applicationId" to 1, "name" to code, "code" to code, "type" to "1"))
        fails(400, "资源代码已被使用!", "/resource/create", mapOf("applicationId" to 1, "name" to code, "code" to code))
        // An unknown list type answers 500, while a missing data field answers 400.
        fails(500, "非法参数", "/resource/list", mapOf("type" to "unknown", "data" to 1))
        fails(400, "非法参数", "/resource/list", mapOf("type" to "application"))
        fails(400, "应用不能为空", "/resource/create", mapOf("name" to code, "code" to unique("x")))
    }
}
