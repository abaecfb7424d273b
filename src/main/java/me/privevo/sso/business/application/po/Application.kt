/*
 * JPA entity for sys_application, with one row per client application registered with the single
 * sign-on service.
 */
package me.privevo.sso.business.application.po

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Index
import javax.persistence.Table
import javax.validation.constraints.NotBlank

import me.privevo.common.core.entity.BaseEntity
import me.privevo.common.core.jpa.comment.annotation.JpaComment

/**
 * @description 应用
 */
@Entity
@Table(name = "sys_application", indexes = [
    Index(name = "IDX_SEARCH", columnList = "is_delete, created_time, name"),
    Index(name = "IDX_CLIENT_ID", columnList = "client_id")
])
@org.hibernate.annotations.Table(appliesTo = "sys_application")
@JpaComment("应用")
class Application : BaseEntity() {

    /**
     * This is checked only when bean validation runs; the column itself allows null.
     */
    @NotBlank(message = "应用名称不能为空")
    @Column(name = "name", length = 100)
    @JpaComment("应用名称")
    var name: String? = null

    /**
     * Indexed by IDX_CLIENT_ID. AuthService finds the current client's application by this value,
     * and UserService finds applications by the clientIds of a user's resources.
     */
    @Column(name = "client_id", length = 64)
    @JpaComment("客户端ID")
    var clientId: String? = null

    @Column(name = "secret", length = 128)
    @JpaComment("客户端秘钥")
    var secret: String? = null

    @Column(name = "icon")
    @JpaComment("图标")
    var icon: String? = null

    /**
     * AuthService.buildTicketRedirectUrl passes this as the target when it builds a ticket
     * redirect URL.
     */
    @Column(name = "url")
    @JpaComment("应用地址")
    var url: String? = null

    @Column(name = "description")
    @JpaComment("描述")
    var description: String? = null

    @Column(name = "icon_url")
    @JpaComment("图标地址")
    var iconUrl: String? = null
}
