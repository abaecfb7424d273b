/*
 * Wires Sa-Token into the Spring MVC app. When the configuration is built, it validates the RSA
 * login key settings. It registers an interceptor that calls checkLogin on matching requests, and
 * it supplies a default StpInterface unless another bean of that type exists. That StpInterface
 * answers Sa-Token's permission and role lookups: it parses the login id into a Long and maps the
 * user's resources from UserService and the user's roles from CacheService to their code strings.
 */
package me.privevo.sso.autoconfig

import cn.dev33.satoken.interceptor.SaInterceptor
import cn.dev33.satoken.stp.StpInterface
import cn.dev33.satoken.stp.StpUtil
import me.privevo.sso.autoconfig.properties.LoginKeyProperties
import me.privevo.sso.autoconfig.properties.SSOProperties
import me.privevo.sso.business.cache.CacheService
import me.privevo.sso.business.user.service.UserService
import org.springframework.boot.autoconfigure.AutoConfiguration
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean
import org.springframework.boot.context.properties.EnableConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.web.servlet.config.annotation.InterceptorRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer

@EnableConfigurationProperties(LoginKeyProperties::class, SSOProperties::class)
@AutoConfiguration
class SSOAutoConfiguration(
    private val userService: UserService,
    private val cacheService: CacheService,
    loginKeyProperties: LoginKeyProperties
) {
    /**
     * Runs when Spring constructs this configuration, so missing or blank keys abort startup with
     * IllegalArgumentException before either bean method can be called.
     */
    init {
        loginKeyProperties.check()
    }

    /**
     * Every path needs a login, except the login itself, password recovery, the open API and /innerApi.
     */
    @Bean
    fun saTokenLoginConfigurer(): WebMvcConfigurer = object : WebMvcConfigurer {
        override fun addInterceptors(registry: InterceptorRegistry) {
            registry.addInterceptor(SaInterceptor { StpUtil.checkLogin() })
                .addPathPatterns("/**")
                .excludePathPatterns(
                    "/sso/captcha", "/sso/authorize", "/sso/passwordVerifyMessage", "/sso/passwordModify",
                    "/register", "/user/columnValidCheck", "/application/icon", "/innerApi/**"
                )
        }
    }

    /**
     * Backs off when the application defines its own StpInterface bean, so this object only serves
     * as the default.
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
                // Sa-Token hands the login id over as its text form; every resource code must be
                // non-null, otherwise !! throws.
                return userService.getUserResource(loginId.toString().toLong()).map { it.code!! }
            }

            /**
             * 返回一个账号所拥有的角色标识集合
             */
            override fun getRoleList(loginId: Any?, loginType: String?): List<String> {
                // Parses the id the same way as getPermissionList, so a non-numeric id makes
                // toLong throw NumberFormatException; a null id becomes the text "null" and fails
                // the same way.
                return cacheService.getUserRoles(loginId.toString().toLong()).map { it.code!! }.toMutableList()
            }
        }
    }
}
