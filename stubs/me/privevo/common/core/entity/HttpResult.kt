// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.entity

import org.springframework.data.domain.Page

/**
 * The envelope of every answer: code 200 on success, the failure's code otherwise.
 */
class HttpResult<T>(var code: Int = 200, var message: String? = null, var data: T? = null) {
    companion object {
        @JvmStatic
        fun <T> ok(): HttpResult<T> = HttpResult(message = "success")

        @JvmStatic
        fun <T> ok(data: T): HttpResult<T> = HttpResult(message = "success", data = data)

        @JvmStatic
        fun <T> page(page: Page<T>): HttpResult<PageResult<T>> =
            ok(PageResult(page.content, page.totalElements, page.number + 1, page.size))

        @JvmStatic
        fun <T> fail(message: String?, code: Int = 500): HttpResult<T> = HttpResult(code, message)
    }
}
