// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.utils

import javax.validation.ConstraintViolationException
import javax.validation.Validation

object ValidatorHelper {
    private val validator = Validation.buildDefaultValidatorFactory().validator

    /** Validates obj against the groups and throws on any violation. */
    @JvmStatic
    fun validateAndThrowException(obj: Any, vararg groups: Class<*>) {
        val violations = validator.validate(obj, *groups)
        if (violations.isNotEmpty()) throw ConstraintViolationException(violations)
    }
}
