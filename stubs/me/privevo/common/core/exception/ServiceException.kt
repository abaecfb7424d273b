// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.exception

/**
 * A business failure, answered with its type's code and its message.
 */
class ServiceException(
    message: String?,
    cause: Throwable? = null,
    val type: Exceptions = Exceptions.INTERNAL_SERVER_ERROR,
    val enableStack: Boolean = true
) : RuntimeException(message, cause) {

    enum class Exceptions(val code: Int, val message: String) {
        ILLEGAL_ARGUMENT(400, "非法参数"),
        UNAUTHORIZED(401, "未登录"),
        FORBIDDEN(403, "无权限"),
        NOT_FOUND(404, "资源不存在"),
        INTERNAL_SERVER_ERROR(500, "服务器内部错误")
    }

    companion object {
        @JvmStatic
        fun requireNotNull(value: Any?, lazyMessage: () -> String) = requireTrue(value != null, lazyMessage)

        @JvmStatic
        fun requireNotNullOrBlank(value: String?, lazyMessage: () -> String) = requireTrue(!value.isNullOrBlank(), lazyMessage)

        @JvmStatic
        fun requireTrue(value: Boolean, lazyMessage: () -> String) {
            if (!value) throw ServiceException(lazyMessage(), type = Exceptions.ILLEGAL_ARGUMENT)
        }
    }
}
