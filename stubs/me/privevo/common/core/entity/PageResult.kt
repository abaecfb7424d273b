// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.entity

/**
 * One page of a list answer; page counts from 1.
 */
class PageResult<T>(var list: List<T>, var total: Long, var page: Int, var size: Int)
