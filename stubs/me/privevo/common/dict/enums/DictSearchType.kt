// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.dict.enums

/** How searchData is matched against a dictionary's entries. */
enum class DictSearchType { ID, CODE_EXACT, CODE_LIKE, NAME_EXACT, NAME_LIKE, NONE }

/** How an entry's name is given. */
enum class DictNameType { DEFAULT }
