/*
 * Binds the RSA key pair under customize.sso.login and lazily builds a single Hutool RSA instance
 * from it; check should run before rsa is read.
 */
package me.privevo.sso.autoconfig.properties

import cn.hutool.crypto.asymmetric.RSA
import org.springframework.boot.context.properties.ConfigurationProperties

@ConfigurationProperties(prefix = "customize.sso.login")
class LoginKeyProperties {

    var public: String? = null

    var private: String? = null

    /**
     * 校验登录秘钥配置
     */
    fun check() {
        if (public.isNullOrBlank() || private.isNullOrBlank()) {
            throw IllegalArgumentException("登陆秘钥配置不能为空")
        }
    }

    private var key: RSA? = null

    /**
     * Exposed to Java as getRSA; the first read creates and stores the RSA, and later reads reuse
     * that instance.
     */
    @get:JvmName("getRSA")
    val rsa: RSA
        get() = if (key == null) RSA(private, public).also { key = it } else key!!
}
