// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.jackson.annotation

import kotlin.reflect.KClass

/** On a handler method: in its answer the listed properties of [type] are left out. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonSerializeExclude(val type: KClass<*>, val value: Array<String>)

/** On a handler method: in its answer only the listed properties of [type] are written. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonSerializeInclude(val type: KClass<*>, val value: Array<String>)
