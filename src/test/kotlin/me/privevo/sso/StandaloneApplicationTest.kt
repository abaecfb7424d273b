package me.privevo.sso

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.boot.test.context.SpringBootTest

/**
 * Runs in a JVM of its own (see the pom): a second program in one JVM would take over JpaHelper's query factory.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = ["customize.sso.model=standalone"])
class StandaloneApplicationTest : ApiTestSupport() {
    @Test
    fun `in the standalone model the application endpoints do not exist`() {
        assertEquals(404, call("/application/list", emptyMap<String, Any>(), admin)["code"])
    }
}
