/*
 * Drives the running program through its HTTP API and unpacks each HttpResult into plain maps and
 * lists. Every request goes through call, which sends JSON with the token in the satoken header,
 * and ok and fails add assertions on the answer's code. login chains a fresh captcha, read back
 * from Redis, with the RSA key pair the companion hands the program as its login keys. One
 * instance serves each test class, so the lazy admin token logs in once per class, on first use.
 */
package me.privevo.sso

import cn.hutool.core.codec.Base64
import cn.hutool.crypto.SecureUtil
import cn.hutool.crypto.asymmetric.KeyType
import cn.hutool.crypto.asymmetric.RSA
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.TestInstance
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.data.redis.core.StringRedisTemplate
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.MediaType
import org.springframework.test.context.DynamicPropertyRegistry
import org.springframework.test.context.DynamicPropertySource

/**
 * Starts the whole program on a random port against MariaDB (database sso_test) and Redis, and calls it
 * over HTTP as a client does.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class ApiTestSupport {
    @Autowired
    lateinit var rest: TestRestTemplate

    @Autowired
    lateinit var redis: StringRedisTemplate

    private val mapper = ObjectMapper()

    /**
     * This is the default token of ok, get and fails, so any call left with the default token logs
     * the admin in first.
     */
    val admin: String by lazy { login("admin", "Admin@123") }

    /** The whole HttpResult of a call; the HTTP status is always 200. */
    @Suppress("UNCHECKED_CAST")
    fun call(path: String, body: Any? = null, token: String? = null, headers: Map<String, String> = emptyMap(), method: HttpMethod = HttpMethod.POST): Map<String, Any?> {
        val httpHeaders = HttpHeaders()
        httpHeaders.contentType = MediaType.APPLICATION_JSON
        token?.let { httpHeaders["satoken"] = it }
        // Extra headers are set after the defaults, so they can replace the content type or the
        // token.
        headers.forEach { (k, v) -> httpHeaders[k] = v }
        val answer = rest.exchange(path, method, HttpEntity(body?.let { mapper.writeValueAsString(it) }, httpHeaders), String::class.java)
        // Failures come back inside the body with HTTP 200, so only the code field tells them
        // apart.
        assertEquals(200, answer.statusCodeValue)
        return mapper.readValue(answer.body, Map::class.java) as Map<String, Any?>
    }

    /** The data of a call that must succeed. */
    fun ok(path: String, body: Any? = null, token: String? = admin, headers: Map<String, String> = emptyMap(), method: HttpMethod = HttpMethod.POST): Any? {
        val answer = call(path, body, token, headers, method)
        // The whole answer is the assertion message, so a failure shows the server's code and
        // message.
        assertEquals(200, answer["code"], answer.toString())
        return answer["data"]
    }

    fun get(path: String, token: String? = admin) = ok(path, token = token, method = HttpMethod.GET)

    /** Asserts that a call fails with this code and message. */
    fun fails(code: Int, message: String, path: String, body: Any? = null, token: String? = admin, headers: Map<String, String> = emptyMap()) {
        val answer = call(path, body, token, headers)
        // Code and message are compared as one pair, so either mismatch reports both.
        assertEquals(code to message, answer["code"] to answer["message"], answer.toString())
    }

    @Suppress("UNCHECKED_CAST")
    fun rows(page: Any?) = (page as Map<String, Any?>)["list"] as List<Map<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    fun map(data: Any?) = data as Map<String, Any?>

    /** The captcha header: "codeId|code" of a new captcha, RSA-encrypted with the public key. */
    fun captchaHeader(): String {
        val captcha = map(ok("/sso/captcha", token = null))
        // The server keeps the captcha text in Redis under its id, so the test reads it there
        // instead of from the image.
        val code = redis.opsForValue().get("verification:code:${captcha["id"]}")
        // Encrypted with the public half of the pair registered below, whose private half the
        // program receives as its login key.
        return RSA(null, Base64.encode(keys.public.encoded)).encryptBase64("${captcha["id"]}|$code", KeyType.PublicKey)
    }

    fun login(userName: String, password: String) = ok(
        "/sso/authorize", mapOf("username" to userName, "password" to password), null, mapOf("captcha" to captchaHeader())
    ) as String

    /**
     * Keeps the last nine digits of nanoTime. For example, prefix app with nanoTime 98765432101234
     * gives app432101234.
     */
    fun unique(prefix: String) = prefix + System.nanoTime().toString().takeLast(9)

    /** A new user of the seeded enterprise, answered with its encoded id. */
    fun createUser(userName: String, password: String = "Pass@123", customerCode: String = "default"): String {
        ok("/user/create", mapOf("userName" to userName, "password" to password, "mobile" to "13912345678", "email" to "$userName@example.com", "customerCode" to customerCode))
        // The user is found again by name to get its id, and single fails unless exactly one row
        // matches.
        return rows(ok("/user/list", mapOf("userName" to userName))).single()["id"] as String
    }

    /** The plain id of a user, as the inner API answers it. */
    fun plainUserId(userName: String) = rows(ok("/innerApi/user/search", mapOf("userName" to userName), null)).single()["id"] as Int

    companion object {
        /**
         * Generated once when the class loads and shared by every test class in this JVM.
         */
        val keys = SecureUtil.generateKeyPair("RSA")

        @JvmStatic
        @DynamicPropertySource
        fun properties(registry: DynamicPropertyRegistry) {
            registry.add("customize.sso.login.public") { Base64.encode(keys.public.encoded) }
            registry.add("customize.sso.login.private") { Base64.encode(keys.private.encoded) }
            registry.add("spring.datasource.url") { "jdbc:mariadb://localhost:3306/sso_test" }
        }
    }
}
