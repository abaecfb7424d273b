// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.dict.service

import me.privevo.common.core.exception.ServiceException
import me.privevo.common.dict.adapter.DictAdapter
import me.privevo.common.dict.controller.vo.DictSearchVO
import me.privevo.common.dict.po.Dict
import org.springframework.data.domain.Page
import org.springframework.stereotype.Service

@Service
class DictService(private val adapters: List<DictAdapter>) {
    /** Hands the search to the first adapter that supports its type. */
    fun dictSearch(vo: DictSearchVO): Page<Dict.CodeName> {
        val type = vo.type.orEmpty()
        val adapter = adapters.firstOrNull { it.dictSupport(type) }
            ?: throw ServiceException("不支持的字典类型: $type", type = ServiceException.Exceptions.ILLEGAL_ARGUMENT)
        return adapter.dictHandler(vo.searchData, vo.searchType, type, vo.nameType, vo.pageable)
    }
}
