// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.repository

import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.querydsl.QuerydslPredicateExecutor
import org.springframework.data.repository.NoRepositoryBean

/**
 * A repository whose rows are soft-deleted.
 */
@NoRepositoryBean
interface QuerydslBaseRepository<T, ID> : JpaRepository<T, ID>, QuerydslPredicateExecutor<T> {
    /** The row with this id, or null when there is none or it is soft-deleted. */
    fun findActiveOne(id: ID): T?

    /** Marks the row deleted. */
    fun softDelete(id: ID)
}
