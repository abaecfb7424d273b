// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.entity

import com.fasterxml.jackson.annotation.JsonIgnore
import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable

/**
 * Paging fields of a search body: page counts from 1.
 */
open class PageableVO {
    var page: Int = 1

    var size: Int = 10

    @get:JsonIgnore
    val pageable: Pageable
        get() = PageRequest.of(page - 1, size)
}
