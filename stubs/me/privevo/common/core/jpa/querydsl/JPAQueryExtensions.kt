// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.jpa.querydsl

import com.querydsl.jpa.impl.JPAQuery
import org.springframework.data.domain.Page
import org.springframework.data.domain.PageImpl
import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable

/** Limits the query to the page's rows. */
fun <T> JPAQuery<T>.applyPagination(pageable: Pageable): JPAQuery<T> =
    if (pageable.isPaged) offset(pageable.offset).limit(pageable.pageSize.toLong()) else this

/** Runs the query and answers its rows with the total count, as the page set by applyPagination. */
@Suppress("DEPRECATION")
fun <T> JPAQuery<T>.fetchPage(): Page<T> {
    val modifiers = metadata.modifiers
    val results = fetchResults()
    val pageable = modifiers.limit?.let { PageRequest.of(((modifiers.offset ?: 0) / it).toInt(), it.toInt()) } ?: Pageable.unpaged()
    return PageImpl(results.results, pageable, results.total)
}
