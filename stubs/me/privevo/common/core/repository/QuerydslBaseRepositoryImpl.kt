// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.repository

import me.privevo.common.core.entity.BaseEntity
import javax.persistence.EntityManager
import org.springframework.data.jpa.repository.support.JpaEntityInformation
import org.springframework.data.jpa.repository.support.SimpleJpaRepository
import org.springframework.transaction.annotation.Transactional

/**
 * The base class of every repository (see the start class): Spring Data routes findActiveOne and softDelete
 * of QuerydslBaseRepository here, and the Querydsl methods to its own executor.
 */
class QuerydslBaseRepositoryImpl<T : BaseEntity, ID : Any>(
    entityInformation: JpaEntityInformation<T, *>,
    entityManager: EntityManager
) : SimpleJpaRepository<T, ID>(entityInformation, entityManager) {

    fun findActiveOne(id: ID): T? = findById(id).orElse(null)?.takeUnless { it.delete }

    @Transactional
    fun softDelete(id: ID) {
        findById(id).ifPresent {
            it.delete = true
            save(it)
        }
    }
}
