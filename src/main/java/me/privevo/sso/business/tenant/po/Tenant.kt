/*
 * Maps a tenant to the sys_tenant table, with contact details, an account quota, an expiry date
 * and a disable flag stored as a tinyint that defaults to 0. The enterprise and role lists are the
 * inverse side of each child's tenant field, so a child joins a tenant only when that field is
 * set. Cascade ALL with orphan removal means that removing a child from a list deletes its row.
 * @Where loads only children whose is_delete is 0.
 */
package me.privevo.sso.business.tenant.po

import com.fasterxml.jackson.annotation.JsonIgnore

import java.util.Date

import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.Index
import javax.persistence.OneToMany
import javax.persistence.Table

import me.privevo.common.core.entity.BaseEntity
import me.privevo.common.core.jpa.comment.annotation.JpaComment
import me.privevo.sso.business.enterprise.po.Enterprise
import me.privevo.sso.business.role.po.Role

import org.hibernate.annotations.Where

/**
 * @description 租户
 */
@Entity
@Table(name = "sys_tenant", indexes = [
    Index(name = "IDX_SEARCH", columnList = "is_delete, created_time, name, domain")
])
@org.hibernate.annotations.Table(appliesTo = "sys_tenant")
@JpaComment("租户")
class Tenant : BaseEntity() {

    /**
     * 租户名称
     */
    @Column(name = "name")
    @JpaComment("租户名称")
    var name: String? = null

    /**
     * 租户域名
     */
    @Column(name = "domain", length = 100)
    @JpaComment("域名地址")
    var domain: String? = null

    /**
     * 联系人
     */
    @Column(name = "linkman", length = 50)
    @JpaComment("联系人")
    var linkman: String? = null

    /**
     * 联系电话
     */
    @Column(name = "contact_number", length = 11)
    @JpaComment("联系电话")
    var contactNumber: String? = null

    /**
     * 账号额度
     */
    @Column(name = "account_number")
    @JpaComment("账号额度")
    var accountNumber: Int? = null

    /**
     * 过期时间
     */
    @Column(name = "expire_time", columnDefinition = "date")
    @JpaComment("过期时间")
    var expireTime: Date? = null

    /**
     * 禁用
     */
    @Column(name = "is_disable", columnDefinition = "tinyint(1) NULL DEFAULT 0")
    @JpaComment("状态 false 正常 true 禁用")
    var disable: Boolean = false

    /**
     * 企业列表
     */
    @JsonIgnore
    @Where(clause = "is_delete = 0")
    @OneToMany(targetEntity = Enterprise::class, cascade = [CascadeType.ALL], fetch = FetchType.LAZY, mappedBy = "tenant", orphanRemoval = true)
    @org.hibernate.annotations.ForeignKey(name = "none")
    var enterpriseList: MutableList<Enterprise> = ArrayList()

    /**
     * 角色 List
     */
    @JsonIgnore
    @Where(clause = "is_delete = 0")
    @OneToMany(targetEntity = Role::class, cascade = [CascadeType.ALL], fetch = FetchType.LAZY, mappedBy = "tenant", orphanRemoval = true)
    @org.hibernate.annotations.ForeignKey(name = "none")
    var roleList: MutableList<Role> = ArrayList()
}
