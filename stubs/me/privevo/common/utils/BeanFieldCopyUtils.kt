// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.utils

import org.springframework.beans.BeanWrapperImpl

object BeanFieldCopyUtils {
    /** Copies exactly the named properties from source to target, null values included. */
    @JvmStatic
    fun copyProperties(source: Any, target: Any, vararg names: String) {
        val from = BeanWrapperImpl(source)
        val to = BeanWrapperImpl(target)
        names.forEach { to.setPropertyValue(it, from.getPropertyValue(it)) }
    }
}
