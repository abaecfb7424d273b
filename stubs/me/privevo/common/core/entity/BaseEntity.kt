// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.entity

import cn.dev33.satoken.stp.StpUtil
import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt
import java.util.Date
import javax.persistence.Column
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.MappedSuperclass
import javax.persistence.PrePersist
import javax.persistence.PreUpdate

/**
 * Id, soft-delete flag and audit columns shared by every entity.
 */
@MappedSuperclass
abstract class BaseEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @IdEncrypt
    @IdDecrypt
    var id: Long? = null

    @Column(name = "is_delete")
    var delete: Boolean = false

    @Column(name = "created_time")
    var createdTime: Date? = null

    @Column(name = "created_user")
    var createdUser: Long? = null

    @Column(name = "modified_time")
    var modifiedTime: Date? = null

    @Column(name = "modified_user")
    var modifiedUser: Long? = null

    @PrePersist
    fun onCreate() {
        createdTime = Date()
        createdUser = currentUserId()
        onModify()
    }

    @PreUpdate
    fun onModify() {
        modifiedTime = Date()
        modifiedUser = currentUserId()
    }

    /** The logged-in user's id, or null outside a logged-in request. */
    private fun currentUserId(): Long? = runCatching { StpUtil.getLoginIdDefaultNull()?.toString()?.toLong() }.getOrNull()
}
