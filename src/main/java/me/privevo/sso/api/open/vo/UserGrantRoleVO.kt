package me.privevo.sso.api.open.vo

import javax.validation.constraints.NotNull
import javax.validation.constraints.Size

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt

/**
 * 用户授权角色命令
 *
 */
class UserGrantRoleVO {
    /**
     * 用户ID
     */
    @IdEncrypt
    @IdDecrypt
    @NotNull(message = "用户不能为空")
    var userId: Long? = null

    /**
     * 角色
     */
    @IdEncrypt
    @IdDecrypt
    @NotNull(message = "角色不能为空", groups = [Grant::class])
    @Size(min = 1, message = "请至少选择一个角色")
    var roleIds: MutableList<Long>? = null

    /**
     * 角色代码
     */
    @NotNull(message = "角色代码不能为空", groups = [Append::class])
    @Size(min = 1, message = "请至少追加一个角色")
    var codes: MutableList<String>? = null
}
