// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.utils

import cn.hutool.core.codec.Hashids

/**
 * The public form of ids: a reversible encoding of a Long as a short string.
 */
object IdEncryptionUtils {
    private val hashids = Hashids.create("me.privevo.sso".toCharArray(), 8)

    @JvmStatic
    fun encrypt(id: Long): String = hashids.encode(longArrayOf(id))

    @JvmStatic
    fun encryptIgnoreError(id: Long?): String? = id?.let { runCatching { encrypt(it) }.getOrNull() }

    @JvmStatic
    fun decrypt(id: String): Long =
        hashids.decode(id).singleOrNull() ?: throw IllegalArgumentException("非法的ID: $id")

    @JvmStatic
    fun decryptIds(ids: List<String>): List<Long> = ids.map { decrypt(it) }
}
