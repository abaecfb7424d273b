/*
 * JPA entity for sys_resource: menu and permission entries of an application, arranged in a tree
 * through parentId. application is a lazy many-to-one with no database foreign key. roleList is
 * the inverse side of Role.resourceList, so grants are stored only by changing the role. Both
 * associations are left out of JSON. RoleService.modifyResource groups a role's grants by the id
 * of this application.
 */
package me.privevo.sso.business.resource.po

import com.fasterxml.jackson.annotation.JsonIgnore

import javax.persistence.Column
import javax.persistence.ConstraintMode
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.ForeignKey
import javax.persistence.Index
import javax.persistence.JoinColumn
import javax.persistence.ManyToMany
import javax.persistence.ManyToOne
import javax.persistence.Table

import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt
import me.privevo.common.core.entity.BaseEntity
import me.privevo.common.core.jpa.comment.annotation.JpaComment
import me.privevo.sso.business.application.po.Application
import me.privevo.sso.business.role.po.Role

/**
 * @description 资源, type "0" 为菜单
 */
@Entity
@Table(name = "sys_resource", indexes = [
    Index(name = "IDX_SEARCH", columnList = "is_delete, created_time, code, application_id, parent_id")
])
@org.hibernate.annotations.Table(appliesTo = "sys_resource")
@JpaComment("资源")
class Resource : BaseEntity() {

    @Column(name = "name", length = 100)
    @JpaComment("资源名称")
    var name: String? = null

    /**
     * UserService.getUserMenuAndResource returns these codes as the user's resource list and skips
     * null codes.
     */
    @Column(name = "code", length = 100)
    @JpaComment("资源代码")
    var code: String? = null

    /**
     * Stored as text; per the column comment, "0" marks a menu.
     */
    @Column(name = "type", length = 10)
    @JpaComment("资源类型, 0 菜单")
    var type: String? = null

    @Column(name = "path")
    @JpaComment("路由地址")
    var path: String? = null

    @Column(name = "icon")
    @JpaComment("菜单图标")
    var icon: String? = null

    @Column(name = "target", length = 10)
    @JpaComment("打开方式，0顶栏打开，1新窗口打开")
    var target: String? = null

    @Column(name = "description")
    @JpaComment("描述")
    var description: String? = null

    @Column(name = "sort")
    @JpaComment("排序")
    var sort: Int? = null

    /**
     * The parent is held as a plain id column, not a JPA relation, so no join or foreign key
     * checks that it exists.
     */
    @IdEncrypt
    @IdDecrypt
    @Column(name = "parent_id")
    @JpaComment("父级ID")
    var parentId: Long? = null

    /**
     * A nullable Boolean that starts as false on newly built objects.
     */
    @Column(name = "report")
    @JpaComment("是否报表")
    var report: Boolean? = false

    @Column(name = "component")
    @JpaComment("路由组件")
    var component: String? = null

    @Column(name = "router_parameter")
    @JpaComment("路由参数")
    var routerParameter: String? = null

    /**
     * 应用
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_id", foreignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"))
    @JpaComment("应用")
    var application: Application? = null

    /**
     * 角色List
     */
    @JsonIgnore
    @ManyToMany(targetEntity = Role::class, mappedBy = "resourceList", fetch = FetchType.LAZY)
    var roleList: List<Role>? = null
}
