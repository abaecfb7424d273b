/*
 * Maps a role to the sys_role table, with a name and code that must be non-blank and at most 50
 * characters, and a JSON column that defaults to an empty object. A role belongs to one lazily
 * loaded tenant and links to users and resources through two join tables. Role owns the tenant_id
 * column and both join tables, so changes made through these fields are the ones written to the
 * database.
 */
package me.privevo.sso.business.role.po

import com.fasterxml.jackson.annotation.JsonIgnore

import javax.persistence.Column
import javax.persistence.ConstraintMode
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.ForeignKey
import javax.persistence.Index
import javax.persistence.JoinColumn
import javax.persistence.JoinTable
import javax.persistence.ManyToMany
import javax.persistence.ManyToOne
import javax.persistence.Table
import javax.validation.constraints.NotBlank

import me.privevo.common.core.entity.BaseEntity
import me.privevo.common.core.jpa.comment.annotation.JpaComment
import me.privevo.sso.business.resource.po.Resource
import me.privevo.sso.business.tenant.po.Tenant
import me.privevo.sso.business.user.po.User

/**
 * @description 角色
 */
@Entity
@Table(name = "sys_role", indexes = [
    Index(name = "IDX_SEARCH", columnList = "is_delete, created_time, name, code")
])
@org.hibernate.annotations.Table(appliesTo = "sys_role")
@JpaComment("角色")
class Role : BaseEntity() {

    /**
     * 角色名称
     */
    @NotBlank(message = "角色名称不能为空")
    @Column(name = "name", length = 50)
    @JpaComment("角色名称")
    var name: String? = null

    /**
     * 角色代码
     */
    @NotBlank(message = "角色代码不能为空")
    @Column(name = "code", length = 50)
    @JpaComment("角色代码")
    var code: String? = null

    /**
     * 额外参数
     */
    @Column(name = "extendedParameters", columnDefinition = "json")
    @JpaComment("角色扩展参数")
    var extendedParameter: String? = "{}"

    /**
     * 资源描述
     */
    @Column(name = "description")
    @JpaComment("资源描述")
    var description: String? = null

    /**
     * 租户
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id", foreignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"))
    @JpaComment("租户id")
    var tenant: Tenant? = null

    /**
     * 用户List
     */
    @JsonIgnore
    @ManyToMany(targetEntity = User::class, fetch = FetchType.LAZY)
    @JoinTable(name = "sys_role_user",
            joinColumns = [JoinColumn(name = "role_id", referencedColumnName = "id")],
            inverseJoinColumns = [JoinColumn(name = "user_id", referencedColumnName = "id")],
            foreignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"),
            inverseForeignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"),
            indexes = [Index(name = "IDX_user_id", columnList = "user_id"), Index(name = "IDX_role_id", columnList = "role_id")]
    )
    var userList: List<User>? = null

    /**
     * 资源List
     */
    @JsonIgnore
    @ManyToMany(targetEntity = Resource::class, fetch = FetchType.LAZY)
    @JoinTable(name = "sys_role_resource",
            joinColumns = [JoinColumn(name = "role_id", referencedColumnName = "id")],
            inverseJoinColumns = [JoinColumn(name = "resource_id", referencedColumnName = "id")],
            foreignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"),
            inverseForeignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"),
            indexes = [Index(name = "IDX_resource_id", columnList = "resource_id"), Index(name = "IDX_role_id", columnList = "role_id")]
    )
    /**
     * This is the same mapping as userList, through sys_role_resource. The index name IDX_role_id
     * appears again here but sits on a different table, so the two do not clash.
     */
    var resourceList: List<Resource>? = null
}
