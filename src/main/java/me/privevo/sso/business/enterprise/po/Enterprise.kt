/*
 * JPA entity for the sys_enterprise table. Each row belongs lazily to one Tenant and owns a list
 * of its non-deleted Users, and its own columns hold name, code, sort order, contact details and
 * free-form JSON parameters. Both associations are left out of JSON output.
 */
package me.privevo.sso.business.enterprise.po

import com.fasterxml.jackson.annotation.JsonIgnore
import me.privevo.common.core.entity.BaseEntity
import me.privevo.common.core.jpa.comment.annotation.JpaComment
import me.privevo.sso.business.tenant.po.Tenant
import me.privevo.sso.business.user.po.User
import org.hibernate.annotations.Where
import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.ConstraintMode
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.ForeignKey
import javax.persistence.Index
import javax.persistence.JoinColumn
import javax.persistence.Lob
import javax.persistence.ManyToOne
import javax.persistence.OneToMany
import javax.persistence.Table

/**
 * IDX_CODE is unique over every row whatever its is_delete value, so a soft-deleted enterprise
 * still holds its code.
 */
@Entity
@Table(name = "sys_enterprise", indexes = [
    Index(name = "IDX_SEARCH", columnList = "is_delete, created_time, name, code, sort, tenant_id"),
    Index(name = "IDX_CODE", columnList = "code", unique = true)
])
@org.hibernate.annotations.Table(appliesTo = "sys_enterprise")
@JpaComment("机构部门")
class Enterprise : BaseEntity() {

    /**
     * No database foreign key is generated for tenant_id, so the database does not check that the
     * tenant exists.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id", foreignKey = ForeignKey(value = ConstraintMode.NO_CONSTRAINT, name = "none"))
    @JpaComment("租户")
    var tenant: Tenant? = null

    @Column(length = 100, name = "name")
    @JpaComment("机构/部门名称")
    var name: String? = null

    @Column(length = 50, name = "code")
    @JpaComment("机构编码")
    var code: String? = null

    @Column(name = "sort")
    @JpaComment("排序")
    var sort: Int? = null

    @Column(length = 50, name = "linkman")
    @JpaComment("联系人")
    var linkman: String? = null

    @Column(length = 11, name = "mobile")
    @JpaComment("手机号")
    var mobile: String? = null

    @Column(length = 15, name = "fax")
    @JpaComment("传真")
    var fax: String? = null

    @Column(name = "remark")
    @JpaComment("备注")
    var remark: String? = null

    @Lob
    @Column(columnDefinition = "json", name = "ent_parameter")
    @JpaComment("企业自定义参数")
    var entParameter: String? = null

    /**
     * User owns this link through its enterprise field, so that field must be set to attach a
     * user. Users are saved and deleted with the enterprise, a user dropped from the list is
     * deleted, and rows whose is_delete is not 0 are never loaded here.
     */
    @JsonIgnore
    @Where(clause = "is_delete = 0")
    @OneToMany(targetEntity = User::class, mappedBy = "enterprise", cascade = [CascadeType.ALL], fetch = FetchType.LAZY, orphanRemoval = true)
    @org.hibernate.annotations.ForeignKey(name = "none")
    var userList: MutableList<User> = mutableListOf()
}
