/*
 * JPA entity for sys_user, holding the login name, password, contact data, a disabled flag, the
 * owning enterprise and the roles held. enterprise is a lazy many-to-one with no database foreign
 * key. roleList is the inverse side, mapped by Role.userList, so role grants are stored only by
 * changing the role. Both associations are left out of JSON.
 */
package me.privevo.sso.business.user.po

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

import me.privevo.common.core.entity.BaseEntity
import me.privevo.common.core.jpa.comment.annotation.JpaComment
import me.privevo.sso.business.enterprise.po.Enterprise
import me.privevo.sso.business.role.po.Role

/**
 * @description 用户
 */
@Entity
@Table(name = "sys_user", indexes = [
    Index(name = "IDX_SEARCH", columnList = "is_delete, created_time, user_name")
])
@org.hibernate.annotations.Table(appliesTo = "sys_user")
@JpaComment("用户")
class User : BaseEntity() {

    @Column(name = "user_name", length = 50)
    @JpaComment("登录名")
    var userName: String? = null

    /**
     * Holds the BCrypt hash written by UserService.create or passwordReset;
     * UserService.checkPassword compares it with BCrypt.checkpw.
     */
    @Column(name = "password", length = 100)
    @JpaComment("密码")
    var password: String? = null

    @Column(name = "nick_name", length = 50)
    @JpaComment("昵称")
    var nickName: String? = null

    @Column(name = "mobile", length = 11)
    @JpaComment("手机号")
    var mobile: String? = null

    @Column(name = "email", length = 100)
    @JpaComment("邮箱")
    var email: String? = null

    /**
     * The column defaults to 0 and the field to false, so new users start unlocked.
     * AuthService.login refuses users whose flag is true.
     */
    @Column(name = "is_disable", columnDefinition = "tinyint(1) NULL DEFAULT 0")
    @JpaComment("状态 false 正常 true 锁定")
    var disable: Boolean = false

    /**
     * 所属机构
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "enterprise_id", foreignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"))
    @JpaComment("机构")
    var enterprise: Enterprise? = null

    /**
     * 角色List
     */
    @JsonIgnore
    @ManyToMany(targetEntity = Role::class, mappedBy = "userList", fetch = FetchType.LAZY)
    var roleList: List<Role>? = null
}
