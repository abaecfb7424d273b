package me.privevo.sso.autoconfig

import cn.dev33.satoken.stp.StpInterface
import me.privevo.sso.autoconfig.properties.LoginKeyProperties
import me.privevo.sso.autoconfig.properties.SSOProperties
import me.privevo.sso.business.cache.CacheService
import me.privevo.sso.business.user.service.UserService
import org.springframework.boot.autoconfigure.AutoConfiguration
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean
import org.springframework.boot.context.properties.EnableConfigurationProperties
import org.springframework.context.annotation.Bean

@EnableConfigurationProperties(LoginKeyProperties::class, SSOProperties::class)
@AutoConfiguration
class SSOAutoConfiguration(
    private val userService: UserService,
    private val cacheService: CacheService
) {

    /**
     * Registered only when no other StpInterface bean exists, so an application can supply its own
     * permission and role lookup.
     */
    @ConditionalOnClass(StpInterface::class)
    @ConditionalOnMissingBean(StpInterface::class)
    @Bean
    fun stpInterface(): StpInterface {
        return object : StpInterface {

            /**
             * 返回一个账号所拥有的权限码集合
             */
            override fun getPermissionList(loginId: Any?, loginType: String?): List<String> {
                // Expects the login id to be a Long and every resource code to be non-null;
                // otherwise the cast or !! throws.
                return userService.getUserResource(loginId as Long).map { it.code!! }
            }

            /**
             * 返回一个账号所拥有的角色标识集合
             */
            override fun getRoleList(loginId: Any?, loginType: String?): List<String> {
                // Roles come through cacheService, while permissions are read from userService.
                return cacheService.getUserRoles(loginId as Long).map { it.code!! }.toMutableList()
            }
        }
    }
}
