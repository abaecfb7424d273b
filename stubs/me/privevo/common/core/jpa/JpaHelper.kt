// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.jpa

import com.querydsl.jpa.impl.JPAQueryFactory
import javax.persistence.EntityManager
import org.springframework.stereotype.Component

/**
 * Hands out a Querydsl query factory over the Spring-managed (transaction-bound) EntityManager.
 */
@Component
class JpaHelper(entityManager: EntityManager) {
    init {
        factory = JPAQueryFactory(entityManager)
    }

    companion object {
        private lateinit var factory: JPAQueryFactory

        @JvmStatic
        fun getJPAQueryFactory(): JPAQueryFactory = factory
    }
}
