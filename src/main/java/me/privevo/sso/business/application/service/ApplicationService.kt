/*
 * Manages Application records using soft deletion and a Spring cache named application that is
 * keyed by client id. It also acts as a DictAdapter, answering dictionary lookups of type
 * application with paged id/name pairs built through Querydsl. Create generates the client id and
 * secret. Modify copies a fixed set of display fields onto the stored entity, and delete clears
 * the whole cache. Reads by client id go through that cache, so they keep returning a cached entry
 * until a put or an eviction replaces it.
 */
package me.privevo.sso.business.application.service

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
import me.privevo.common.utils.AppUtils
import me.privevo.common.utils.BeanFieldCopyUtils
import me.privevo.sso.api.application.vo.ApplicationSearchVO
import me.privevo.sso.business.application.po.Application
import me.privevo.sso.business.application.po.QApplication
import me.privevo.sso.business.application.repository.ApplicationRepository
import me.privevo.sso.utils.AuthUtils
import org.springframework.cache.annotation.CacheEvict
import org.springframework.cache.annotation.CachePut
import org.springframework.cache.annotation.Cacheable
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ApplicationService(
    private val applicationRepository: ApplicationRepository
) : DictAdapter {
    private val applicationDomain = QApplication.application

    /**
     * Compares case-insensitively, so "Application" and "APPLICATION" both match.
     */
    override fun dictSupport(type: String): Boolean {
        return "application".equals(type, ignoreCase = true)
    }

    override fun dictHandler(
        searchData: String?,
        searchType: DictSearchType,
        dictType: String,
        nameType: DictNameType,
        pageable: Pageable
    ): Page<Dict.CodeName> {
        // Deleted rows are always excluded. A null or blank search returns every active
        // application, and search types not listed below add an always-true condition.
        val cond = if (!searchData.isNullOrBlank()) {
            applicationDomain.delete.isFalse.and(
                when (searchType) {
                    // Parses searchData as a Long, so non-numeric text such as "abc" throws
                    // NumberFormatException.
                    DictSearchType.ID, DictSearchType.CODE_EXACT -> applicationDomain.id.eq(searchData.toLong())
                    DictSearchType.NAME_EXACT -> applicationDomain.name.eq(searchData)
                    // Wraps the text in %, so "mail" matches "Webmail Client"; any % or _ typed by
                    // the user still acts as a LIKE wildcard.
                    DictSearchType.NAME_LIKE, DictSearchType.NONE -> applicationDomain.name.like("%$searchData%")
                    else -> Expressions.ONE.eq(Expressions.ONE)
                }
            )
        } else applicationDomain.delete.isFalse
        // Projects each row into Dict.CodeName with the id as text under code, orders oldest
        // first, and pages with the caller's Pageable.
        return JpaHelper.getJPAQueryFactory()
            .select(
                Projections.bean(
                    Dict.CodeName::class.java,
                    applicationDomain.id.stringValue().`as`("code"),
                    applicationDomain.name.`as`("name")
                )
            )
            .from(applicationDomain)
            .where(cond)
            .orderBy(applicationDomain.createdTime.asc())
            .applyPagination(pageable)
            .fetchPage()
    }

    /**
     * Reads only the pageable from the VO and returns non-deleted rows.
     */
    @Transactional(readOnly = true)
    fun list(vo: ApplicationSearchVO): Page<Application> {
        return applicationRepository.findAll(
            applicationDomain.delete.isFalse,
            vo.pageable
        )
    }

    /**
     * Spring evaluates the CachePut key after the method returns. By then clientId has been set on
     * vo, so the saved application is cached under its generated client id.
     */
    @CachePut(value = ["application"], key = "#vo.clientId")
    @Transactional
    fun create(vo: Application): Application {
        vo.clientId = AppUtils.getAppKey()
        // The secret is derived from the new client id and the name, so a null name throws here
        // before anything is saved.
        vo.secret = AppUtils.getAppSecret(vo.clientId!!, vo.name!!)
        return applicationRepository.save(vo)
    }

    @CachePut(value = ["application"], key = "#result.clientId")
    @Transactional
    fun modify(vo: Application): Application {
        // A null id throws NullPointerException; if no entity comes back, the method raises
        // ServiceException.
        val entity = applicationRepository.findActiveOne(vo.id!!) ?: throw ServiceException("应用未找到")
        // Only the listed properties are named for copying, so clientId and secret are not passed
        // along from vo.
        BeanFieldCopyUtils.copyProperties(
            vo,
            entity,
            "name",
            "icon",
            "url",
            "description",
            "iconUrl"
        )
        return applicationRepository.save(entity)
    }


    /**
     * Clears every entry because the cache is keyed by client id and only the numeric id is known
     * here; otherwise the deleted application would still load from the cache.
     */
    @CacheEvict(value = ["application"], allEntries = true)
    @Transactional
    fun delete(applicationId: Long) {
        applicationRepository.softDelete(applicationId)
    }

    /**
     * Cached per client id. A miss throws ServiceException, and Spring does not cache thrown
     * exceptions, so the next call queries the database again.
     */
    @Cacheable(value = ["application"], key = "#clientId")
    @Transactional(readOnly = true)
    fun loadApplicationByClientId(clientId: String): Application {
        return JpaHelper.getJPAQueryFactory()
            .select(applicationDomain)
            .from(applicationDomain)
            .where(applicationDomain.delete.isFalse.and(applicationDomain.clientId.eq(clientId)))
            .fetchOne() ?: throw ServiceException("application can't be found")
    }


    @Transactional(readOnly = true)
    fun getIconUrl(): String {
        // Matches on the client id that AuthUtils reports for the current request; no row or a
        // null icon URL yields an empty string.
        return JpaHelper.getJPAQueryFactory()
            .from(applicationDomain)
            .select(applicationDomain.iconUrl)
            .where(applicationDomain.clientId.eq(AuthUtils.currentClientId()))
            .fetchOne() ?: ""
    }

}
