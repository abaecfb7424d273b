/*
 * Manages enterprise records for the SSO service. It lists, creates, modifies, soft-deletes and
 * looks up enterprises, and keeps per-enterprise JSON parameters. It also answers dictionary
 * lookups for "enterprise" and "sso_enterprise_<module>" types. Queries are built with Querydsl
 * through JpaHelper's query factory and paged with the shared applyPagination/fetchPage helpers.
 * The user-to-enterprise lookup is cached under "user:enterprise", and modify clears that whole
 * cache.
 */
package me.privevo.sso.business.enterprise.service

import com.querydsl.core.types.Projections
import com.querydsl.core.types.dsl.Expressions
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.core.jpa.JpaHelper
import me.privevo.common.core.jpa.querydsl.applyPagination
import me.privevo.common.core.jpa.querydsl.fetchPage
import me.privevo.common.dict.adapter.DictAdapter
import me.privevo.common.dict.enums.DictNameType
import me.privevo.common.dict.enums.DictSearchType
import me.privevo.common.dict.po.Dict
import me.privevo.common.utils.BeanFieldCopyUtils
import me.privevo.sso.api.enterprise.vo.EnterpriseCreateOrUpdateVO
import me.privevo.sso.api.enterprise.vo.EnterpriseListVO
import me.privevo.sso.api.enterprise.vo.EnterpriseSearchVO
import me.privevo.sso.api.open.vo.EnterpriseParamVO
import me.privevo.sso.business.enterprise.po.Enterprise
import me.privevo.sso.business.enterprise.po.QEnterprise
import me.privevo.sso.business.enterprise.repository.EnterpriseRepository
import me.privevo.sso.business.tenant.po.QTenant
import me.privevo.sso.business.tenant.repository.TenantRepository
import me.privevo.sso.business.user.po.QUser
import me.privevo.sso.utils.AuthUtils
import org.springframework.cache.annotation.CacheEvict
import org.springframework.cache.annotation.Cacheable
import org.springframework.data.domain.Page
import org.springframework.data.domain.PageImpl
import org.springframework.data.domain.Pageable
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class EnterpriseService(
  private val enterpriseRepository: EnterpriseRepository,
  private val tenantRepository: TenantRepository
) : DictAdapter {
  /**
   * Querydsl path roots shared by every query in this service.
   */
  private val enterpriseDomain = QEnterprise.enterprise
  private val userDomain = QUser.user
  private val tenantDomain = QTenant.tenant

  /**
   * Results are cached per userId, so repeated calls for the same user skip the join until modify
   * evicts the cache.
   */
  @Cacheable(value = ["user:enterprise"], key = "#userId")
  fun loadEnterpriseByUserId(
    userId: Long
  ): Enterprise {
    // The user id filter on the joined user row picks the enterprise. If no user has that id, the
    // query yields null.
    val enterprise = JpaHelper.getJPAQueryFactory()
      .select(enterpriseDomain)
      .from(enterpriseDomain)
      .leftJoin(userDomain)
      .on(enterpriseDomain.id.eq(userDomain.enterprise.id))
      .where(userDomain.id.eq(userId))
      .fetchOne()
    return enterprise ?: throw ServiceException("组织未找到")
  }

  @Transactional(readOnly = true)
  fun list(vo: EnterpriseSearchVO): Page<EnterpriseListVO> {
    // Soft-deleted rows are always excluded. The name and code filters are added only when
    // non-blank.
    var condition = enterpriseDomain.delete.isFalse()
    // The name filter is a case-insensitive prefix match, so "ac" matches "Acme" but not "Bacon".
    if (!vo.name.isNullOrBlank()) condition = condition.and(enterpriseDomain.name.likeIgnoreCase("${vo.name}%"))
    if (!vo.code.isNullOrBlank()) condition = condition.and(enterpriseDomain.code.eq(vo.code))

    // The left join keeps enterprises without a matching tenant, with tenantName left null. Rows
    // come oldest first.
    val base = JpaHelper.getJPAQueryFactory()
      .select(
        Projections.bean(
          EnterpriseListVO::class.java,
          enterpriseDomain.id,
          enterpriseDomain.name,
          enterpriseDomain.code,
          enterpriseDomain.sort,
          enterpriseDomain.createdTime,
          enterpriseDomain.createdUser,
          enterpriseDomain.delete,
          enterpriseDomain.modifiedTime,
          enterpriseDomain.modifiedUser,
          tenantDomain.name.`as`("tenantName")
        )
      )
      .from(enterpriseDomain)
      .leftJoin(tenantDomain).on(enterpriseDomain.tenant.id.eq(tenantDomain.id))
      .where(condition)
      .orderBy(enterpriseDomain.createdTime.asc())

    return base.applyPagination(vo.pageable).fetchPage()
  }

  @Transactional
  fun create(vo: EnterpriseCreateOrUpdateVO): Enterprise {
    // Tenant presence is checked before the tenant lookup, so the `!!` on the next line cannot hit
    // null.
    ServiceException.requireNotNull(vo.tenantId) { "租户不能为空" }

    val tenant = tenantRepository.findActiveOne(vo.tenantId!!) ?: throw ServiceException("tenant can't be found")
    // Codes are unique across all tenants and rows, soft-deleted ones included, as IDX_CODE is.
    ServiceException.requireTrue(
      !enterpriseRepository.exists(
        enterpriseDomain.code.eq(vo.code)
      )
    ) { "组织机构代码已被使用!" }

    val enterprise = Enterprise()
    enterprise.tenant = tenant

    // Only the listed fields are copied from the request. id, tenant and the remaining columns
    // stay under the service's control.
    BeanFieldCopyUtils.copyProperties(
      vo,
      enterprise,
      "name",
      "code",
      "sort",
      "remark",
      "linkman",
      "mobile",
      "entParameter",
    )
    return enterpriseRepository.save(enterprise)
  }

  @Transactional
  @CacheEvict(value = ["user:enterprise"], allEntries = true)
  fun modify(vo: EnterpriseCreateOrUpdateVO) {
    // A null vo.id throws NullPointerException before any lookup.
    val enterprise = enterpriseRepository.findActiveOne(vo.id!!) ?: throw ServiceException("enterprise can't be found")

    // code and entParameter are left out here, so an enterprise's code is fixed after create and
    // its parameters change only through setEntParameter.
    BeanFieldCopyUtils.copyProperties(
      vo,
      enterprise,
      "name",
      "sort",
      "remark",
      "linkman",
      "mobile",
    )
    enterpriseRepository.save(enterprise)
  }

  @Transactional()
  fun detail(id: Long): Enterprise =
    enterpriseRepository.findActiveOne(id) ?: throw ServiceException("enterprise can't be found")

  @Transactional
  fun delete(ids: List<Long>) {
    // Ids are handled in order, and each id is checked for users just before its own soft delete.
    for (id in ids) {
      // The check fails only for a live enterprise that still has users. An unknown or already
      // deleted id passes and goes straight to softDelete.
      ServiceException.requireTrue(
        !enterpriseRepository.exists(
          enterpriseDomain.delete.isFalse()
            .and(enterpriseDomain.id.eq(id))
            .and(enterpriseDomain.userList.isNotEmpty())
        )
      ) { "当前企业下存在用户,无法删除!" }

      enterpriseRepository.softDelete(id)
    }
  }

  @Transactional
  fun setEntParameter(enterpriseParamVO: EnterpriseParamVO) {
    // JSON path and value are bound as query parameters
    val newEntParameter = Expressions.stringTemplate(
      "JSON_SET(COALESCE(entParameter, '{}'), {0}, {1})",
      "$." + enterpriseParamVO.paramKey.toString(),
      enterpriseParamVO.paramValue.toString()
    )

    // The update matches on code alone, so soft-deleted rows with that code are changed too.
    JpaHelper.getJPAQueryFactory()
      .update(enterpriseDomain)
      .set(enterpriseDomain.entParameter, newEntParameter)
      .where(enterpriseDomain.code.eq(enterpriseParamVO.enterpriseCode))
      .execute()
  }

  /**
   * Returns the raw JSON text, or "" when no live enterprise has the code or its parameters are
   * null.
   */
  fun entParameter(enterpriseCode: String): String {
    return JpaHelper.getJPAQueryFactory()
      .select(enterpriseDomain.entParameter)
      .from(enterpriseDomain)
      .where(
        enterpriseDomain.code.eq(enterpriseCode),
        enterpriseDomain.delete.isFalse()
      )
      .fetchOne() ?: ""
  }

  /**
   * Accepts "enterprise" itself or names like "sso_enterprise_crm" that the companion regex
   * matches.
   */
  override fun dictSupport(type: String): Boolean =
    listOf("enterprise").contains(type) || regex.matches(type)

  override fun dictHandler(
    searchData: String?,
    searchType: DictSearchType,
    dictType: String,
    nameType: DictNameType,
    pageable: Pageable
  ): Page<Dict.CodeName> {
    // For types not starting with "sso", a non-super-admin gets a one-entry page holding only
    // their own enterprise. Search data and paging are ignored in that case.
    if (!dictType.startsWith("sso") && !AuthUtils.isSuperAdmin()) {
      return PageImpl(listOf(Dict.CodeName(AuthUtils.currentUser().enterpriseCode, AuthUtils.currentUser().enterpriseName)))
    }
    var condition = enterpriseDomain.delete.isFalse()
    if (!searchData.isNullOrBlank()) {
      condition = condition.and(
        when (searchType) {
          // A non-numeric searchData throws NumberFormatException here.
          DictSearchType.ID -> enterpriseDomain.id.eq(searchData.toLong())
          DictSearchType.CODE_EXACT -> enterpriseDomain.code.eq(searchData)
          DictSearchType.CODE_LIKE -> enterpriseDomain.code.like("%${searchData}%")
          DictSearchType.NAME_EXACT -> enterpriseDomain.name.eq(searchData)
          DictSearchType.NAME_LIKE -> enterpriseDomain.name.like("%${searchData}%")
          // NONE matches rows whose code or name contains the text.
          DictSearchType.NONE -> enterpriseDomain.code.like("%${searchData}%").or(enterpriseDomain.name.like("%${searchData}%"))
        }
      )
    }

    // 根据业务模块过滤
    val businessModuleCode = dictType.substringAfter(prefix, "")
    // "sso_enterprise_abc" yields module code "abc". A type without the prefix yields none, so no
    // filter. The filter is skipped for the "sso" client.
    if(businessModuleCode.isNotBlank() && AuthUtils.currentClientId() != "sso") {
      // The module filter keeps only rows whose entParameter contains businessModuleCode equal to
      // the module code. JSON_CONTAINS returns 1 on a match, and that result is compared as the
      // string "1".
      condition = condition.and(
        Expressions.stringTemplate("JSON_CONTAINS(entParameter, JSON_OBJECT('businessModuleCode', {0}))", businessModuleCode).eq("1")
      )
    }

    // Each row maps to a code/name pair, ordered oldest first.
    val base = JpaHelper.getJPAQueryFactory()
      .select(
        Projections.bean(
          Dict.CodeName::class.java,
          enterpriseDomain.code.`as`("code"),
          enterpriseDomain.name.`as`("name")
        )
      )
      .from(enterpriseDomain)
      .where(condition)
      .orderBy(enterpriseDomain.createdTime.asc())

    return base.applyPagination(pageable).fetchPage()
  }

  companion object {
    /**
     * The regex requires at least one word, underscore or hyphen character after the prefix.
     * Together with prefix, it drives both dictSupport and the module-code extraction in
     * dictHandler.
     */
    val regex = Regex("^sso_enterprise_([_\\-\\w]+)$")
    const val prefix = "sso_enterprise_"
  }
}
