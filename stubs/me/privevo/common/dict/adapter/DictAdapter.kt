// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.dict.adapter

import me.privevo.common.dict.enums.DictNameType
import me.privevo.common.dict.enums.DictSearchType
import me.privevo.common.dict.po.Dict
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable

/**
 * A source of dictionaries: DictService hands a search to the first adapter that supports its type.
 */
interface DictAdapter {
    fun dictSupport(type: String): Boolean

    fun dictHandler(
        searchData: String?,
        searchType: DictSearchType,
        dictType: String,
        nameType: DictNameType,
        pageable: Pageable
    ): Page<Dict.CodeName>
}
