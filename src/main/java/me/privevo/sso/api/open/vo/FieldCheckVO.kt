package me.privevo.sso.api.open.vo

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt

/**
 * 校验
 */
class FieldCheckVO(
    @IdDecrypt
    @field:IdEncrypt
    var id: Long? = null,

    /**
     * 验证项
     */
    var type: String? = null,

    /**
     * 要验证的值
     */
    var data: String? = null
)
