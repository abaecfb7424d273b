// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.dict.po

/** A dictionary's entries. */
class Dict {
    /** One entry: its code and its name. */
    class CodeName(var code: String? = null, var name: String? = null)
}
