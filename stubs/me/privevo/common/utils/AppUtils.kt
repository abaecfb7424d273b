// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.utils

import cn.hutool.core.util.IdUtil
import cn.hutool.crypto.SecureUtil

/** Credentials of a client application. */
object AppUtils {
    /** A new random client id. */
    @JvmStatic
    fun getAppKey(): String = IdUtil.simpleUUID().substring(0, 16)

    /** A secret made from the client id, the application's name and a random part. */
    @JvmStatic
    fun getAppSecret(clientId: String, name: String): String = SecureUtil.sha256("$clientId:$name:${IdUtil.simpleUUID()}")
}
