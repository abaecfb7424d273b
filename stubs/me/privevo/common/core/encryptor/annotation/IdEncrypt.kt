// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.encryptor.annotation

/** A Long or List<Long> written as encoded id string(s). */
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class IdEncrypt

/** A Long or List<Long> read from encoded id string(s): a field, a @PathVariable or a @RequestBody. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class IdDecrypt

/** On a controller: its answers carry plain ids. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipIdEncrypt

/** On a controller: its requests carry plain ids. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipIdDecrypt
