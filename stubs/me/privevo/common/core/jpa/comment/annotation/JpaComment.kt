// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.jpa.comment.annotation

/**
 * The comment of a table or column.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JpaComment(val value: String)
