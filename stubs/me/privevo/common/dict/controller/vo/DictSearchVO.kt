// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.dict.controller.vo

import me.privevo.common.core.entity.PageableVO
import me.privevo.common.dict.enums.DictNameType
import me.privevo.common.dict.enums.DictSearchType

/** A dictionary search: the dictionary's type, what to look for and how, and the page. */
class DictSearchVO : PageableVO() {
    var type: String? = null
    var searchData: String? = null
    var searchType: DictSearchType = DictSearchType.NONE
    var nameType: DictNameType = DictNameType.DEFAULT
}
