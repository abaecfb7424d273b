/*
 * Boots the Spring application, scanning components under every me.privevo package, turning on
 * Spring caching and building JPA repositories on QuerydslBaseRepositoryImpl as their base class.
 */
package me.privevo.sso

import me.privevo.common.core.repository.QuerydslBaseRepositoryImpl
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication
import org.springframework.cache.annotation.EnableCaching
import org.springframework.data.jpa.repository.config.EnableJpaRepositories

@SpringBootApplication(scanBasePackages = ["me.privevo"])
@EnableCaching
@EnableJpaRepositories(repositoryBaseClass = QuerydslBaseRepositoryImpl::class)
class SSOApplication

fun main(args: Array<String>) {
    runApplication<SSOApplication>(*args)
}
