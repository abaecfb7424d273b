/*
 * Lists dictionary entries of one type, reachable under both the /api/dict and /innerApi/dict
 * prefixes through the same handler.
 */
package me.privevo.sso.api.open

import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.entity.PageResult
import me.privevo.common.dict.controller.vo.DictSearchVO
import me.privevo.common.dict.po.Dict
import me.privevo.common.dict.service.DictService

import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/dict", "/innerApi/dict"], produces = ["application/json;charset=UTF-8"])
class DictApiController(
    private val dictService: DictService
) {
    /**
     * 查询字典，只返回查询到的字典的code和name
     */
    @PostMapping(value = ["/{type}/list"])
    fun dictList(@RequestBody vo: DictSearchVO?, @PathVariable type: String?): HttpResult<PageResult<Dict.CodeName>> {
        // A null body falls back to a fresh DictSearchVO, so a request without search fields still
        // runs.
        val dictSearchData = vo ?: DictSearchVO()
        // The path segment always overrides any type sent in the body; for example POST
        // /api/dict/gender/list searches type gender whatever the body holds.
        dictSearchData.type = type
        return HttpResult.page(dictService.dictSearch(dictSearchData))
    }
}
