/*
 * Turns exceptions raised while handling web requests into JSON responses that always use HTTP
 * status 200 and carry the failure inside HttpResult. The validation, transaction, upload-size,
 * Sa-Token and catch-all handlers each build a ServiceException and pass it to
 * handleServiceException. That method is the one place that logs the error and builds the
 * response. The validation handlers join one message per error with ";". If that path throws, they
 * build the response directly from the raw messages instead. Spring picks the most specific
 * matching @ExceptionHandler, so the Exception handler only receives what no other handler
 * matches.
 */
package me.privevo.sso.core.interceptor

import cn.dev33.satoken.exception.SaTokenException
import cn.hutool.core.io.unit.DataSizeUtil
import javax.persistence.RollbackException
import javax.validation.ConstraintViolationException
import javax.validation.ElementKind
import me.privevo.common.core.entity.HttpResult
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.core.exception.ServiceException.Exceptions.ILLEGAL_ARGUMENT
import me.privevo.common.core.exception.ServiceException.Exceptions.INTERNAL_SERVER_ERROR
import me.privevo.common.core.exception.ServiceException.Exceptions.NOT_FOUND
import me.privevo.sso.exception.AuthorityExceptions
import org.apache.tomcat.util.http.fileupload.impl.SizeLimitExceededException
import org.slf4j.LoggerFactory
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus.OK
import org.springframework.http.MediaType.APPLICATION_JSON_UTF8
import org.springframework.http.ResponseEntity
import org.springframework.transaction.TransactionSystemException
import org.springframework.validation.BindException
import org.springframework.validation.FieldError
import org.springframework.web.bind.MethodArgumentNotValidException
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.bind.annotation.RestControllerAdvice
import org.springframework.web.multipart.MaxUploadSizeExceededException
import org.springframework.web.servlet.NoHandlerFoundException

/**
 * @title: 全局异常拦截器
 */
@RestControllerAdvice
class GlobalExceptionHandler {

    companion object {
        @JvmStatic
        private val logger = LoggerFactory.getLogger(GlobalExceptionHandler::class.java)
    }


    @ExceptionHandler(MethodArgumentNotValidException::class)
    fun handleMethodArgumentNotValidException(e: MethodArgumentNotValidException): ResponseEntity<HttpResult<String>> {
        // The message keeps the field name where there is one; for example a field error on name
        // and an object-level error give "name: must not be blank;passwords differ".
        return try {
            handleServiceException(
                ServiceException(
                    e.bindingResult.allErrors.map {
                        if (it is FieldError) {
                            "${it.field}: ${it.defaultMessage}"
                        } else {
                            it.defaultMessage
                        }
                    }.joinToString(";"),
                    type = ILLEGAL_ARGUMENT
                )
            )
        } catch (ignore: Exception) {
            // Fallback if handleServiceException throws: it keeps only the raw messages, drops
            // field names, and skips logging.
            ResponseEntity(
                HttpResult.fail(e.bindingResult.allErrors.map {
                    it.defaultMessage
                }.joinToString(";")),
                HttpHeaders().apply { contentType = APPLICATION_JSON_UTF8 },
                OK
            )
        }
    }

    @ExceptionHandler(BindException::class)
    fun handleBindException(e: BindException): ResponseEntity<HttpResult<String>> {
        // This builds the same message as the handler above, for binding failures on form or query
        // parameters.
        return try {
            handleServiceException(
                ServiceException(
                    e.bindingResult.allErrors.map {
                        if (it is FieldError) {
                            "${it.field}: ${it.defaultMessage}"
                        } else {
                            it.defaultMessage
                        }
                    }.joinToString(";"),
                    type = ILLEGAL_ARGUMENT
                )
            )
        } catch (ignore: Exception) {
            ResponseEntity(
                HttpResult.fail(e.bindingResult.allErrors.map {
                    it.defaultMessage
                }.joinToString(";")),
                HttpHeaders().apply { contentType = APPLICATION_JSON_UTF8 },
                OK
            )
        }
    }

    @ExceptionHandler(ConstraintViolationException::class)
    fun handleConstraintViolationException(e: ConstraintViolationException): ResponseEntity<HttpResult<String>> {
        // Only PARAMETER and PROPERTY nodes go into the path, so method nodes are dropped;
        // "create.arg0.name" becomes "arg0.name: must not be blank".
        val errors = try {
            e.constraintViolations.map { v ->
                val paths = v.propertyPath.filter { it.kind == ElementKind.PARAMETER || it.kind == ElementKind.PROPERTY }
                    .map { it.toString() }
                "${paths.joinToString(".", postfix = ": ")}${v.message}"
            }.joinToString(";")
        } catch (innerEx: Exception) {
            // If building the paths fails, each violation contributes only its message.
            e.constraintViolations.map { it.message }.joinToString(";")
        }
        return try {
            handleServiceException(
                ServiceException(errors, type = ILLEGAL_ARGUMENT)
            )
        } catch (innerEx: Exception) {
            // This fallback reuses the message already built, so the two paths differ only in
            // logging.
            ResponseEntity(HttpResult.fail(errors), HttpHeaders().apply { contentType = APPLICATION_JSON_UTF8 }, OK)
        }
    }

    @ExceptionHandler(TransactionSystemException::class)
    fun handleTransactionSystemException(e: TransactionSystemException): ResponseEntity<HttpResult<String>> =
        when (val cause = e.cause) {
            is RollbackException -> {
                // A validation failure during commit arrives as TransactionSystemException
                // wrapping RollbackException wrapping ConstraintViolationException. Unwrapping it
                // gives the same field-level illegal-argument reply as a direct violation, not an
                // internal error.
                if (cause.cause is ConstraintViolationException) {
                    handleConstraintViolationException(cause.cause as ConstraintViolationException)
                } else {
                    // Any other rollback cause goes through the catch-all as an internal server
                    // error.
                    handleAnyException(e)
                }
            }
            else -> handleAnyException(e)
        }

    /**
     * Sizes come from the SizeLimitExceededException two causes down when it is present; otherwise
     * only the configured maximum is reported. With enableStack = false, the error is logged
     * without a stack trace.
     */
    @ExceptionHandler(MaxUploadSizeExceededException::class)
    fun handleMaxUploadSizeExceededException(e: MaxUploadSizeExceededException): ResponseEntity<HttpResult<String>> =
        handleServiceException(
            ServiceException(
                when (val cause = e.cause?.cause) {
                    is SizeLimitExceededException -> {
                        "当前上传文件[${
                            DataSizeUtil.format(cause.actualSize)
                        }], 超过最大允许上传大小[${
                            DataSizeUtil.format(
                                cause.permittedSize
                            )
                        }]!"
                    }
                    else -> "当前上传文件超过最大允许上传大小[${DataSizeUtil.format(e.maxUploadSize)}]!"
                }, enableStack = false
            )
        )

    /**
     * Sa-Token 认证拦截异常
     */
    @ExceptionHandler(SaTokenException::class)
    fun handleSaTokenException(e: SaTokenException): ResponseEntity<HttpResult<String>> = handleServiceException(AuthorityExceptions.handleSaTokenException(e))

    /**
     * 系统任意异常
     */
    @ExceptionHandler(Exception::class)
    fun handleAnyException(e: Exception): ResponseEntity<HttpResult<String>> {
        // The stack trace is suppressed only when the runtime class is exactly
        // NoHandlerFoundException.
        var printStack = true
        if (e::class.java in listOf(NoHandlerFoundException::class.java)) {
            printStack = false
        }
        var exceptionType = INTERNAL_SERVER_ERROR
        // An unmatched route is reported as NOT_FOUND; everything else is INTERNAL_SERVER_ERROR.
        if (e is NoHandlerFoundException) {
            exceptionType = NOT_FOUND
        }
        // e.message may be null, in which case handleServiceException uses the type's default
        // message.
        return handleServiceException(ServiceException(e.message, e, type = exceptionType, enableStack = printStack))
    }

    /**
     * 全局业务异常
     */
    @ExceptionHandler(ServiceException::class)
    fun handleServiceException(e: ServiceException): ResponseEntity<HttpResult<String>> {
        // Every exception is logged at error level, and the stack trace is attached only when
        // enableStack is set.
        logger.error(e.message, if (e.enableStack) e else null)
        // The HTTP status is always OK. The failure is carried in the body through the type's
        // code, and a null message falls back to the type's message.
        return ResponseEntity(
            HttpResult.fail(e.message ?: e.type.message, e.type.code),
            HttpHeaders().apply { contentType = APPLICATION_JSON_UTF8 },
            OK
        )
    }
}
