// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.encryptor

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.introspect.Annotated
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector
import com.fasterxml.jackson.databind.module.SimpleModule
import java.lang.reflect.Type
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import me.privevo.common.core.encryptor.annotation.IdDecrypt
import me.privevo.common.core.encryptor.annotation.IdEncrypt
import me.privevo.common.core.encryptor.annotation.SkipIdDecrypt
import me.privevo.common.core.encryptor.annotation.SkipIdEncrypt
import me.privevo.common.core.utils.IdEncryptionUtils
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.MethodParameter
import org.springframework.core.convert.TypeDescriptor
import org.springframework.core.convert.converter.ConditionalGenericConverter
import org.springframework.core.convert.converter.GenericConverter
import org.springframework.format.FormatterRegistry
import org.springframework.http.HttpInputMessage
import org.springframework.http.converter.HttpMessageConverter
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.context.request.RequestAttributes
import org.springframework.web.context.request.RequestContextHolder
import org.springframework.web.method.HandlerMethod
import org.springframework.web.servlet.HandlerInterceptor
import org.springframework.web.servlet.config.annotation.InterceptorRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter

/**
 * Ids travel encoded in the public API: fields marked @IdEncrypt / @IdDecrypt through Jackson,
 * controller parameters marked @IdDecrypt through the conversion service and a body advice.
 * A controller marked @SkipIdEncrypt / @SkipIdDecrypt carries plain ids.
 */
@Configuration
class IdEncryptConfiguration : WebMvcConfigurer {

    @Bean
    fun idEncryptModule() = object : SimpleModule("IdEncryptModule") {
        override fun setupModule(context: SetupContext) {
            super.setupModule(context)
            context.insertAnnotationIntrospector(object : NopAnnotationIntrospector() {
                override fun findSerializer(a: Annotated): Any? = if (a.hasAnnotation(IdEncrypt::class.java)) IdSerializer else null
                override fun findDeserializer(a: Annotated): Any? = if (a.hasAnnotation(IdDecrypt::class.java)) IdDeserializer else null
            })
        }
    }

    override fun addInterceptors(registry: InterceptorRegistry) {
        registry.addInterceptor(object : HandlerInterceptor {
            override fun preHandle(request: HttpServletRequest, response: HttpServletResponse, handler: Any): Boolean {
                if (handler is HandlerMethod) {
                    request.setAttribute(SKIP_ENCRYPT, handler.beanType.isAnnotationPresent(SkipIdEncrypt::class.java))
                    request.setAttribute(SKIP_DECRYPT, handler.beanType.isAnnotationPresent(SkipIdDecrypt::class.java))
                }
                return true
            }
        })
    }

    override fun addFormatters(registry: FormatterRegistry) {
        registry.addConverter(object : ConditionalGenericConverter {
            override fun getConvertibleTypes() = setOf(GenericConverter.ConvertiblePair(String::class.java, java.lang.Long::class.java))
            override fun matches(sourceType: TypeDescriptor, targetType: TypeDescriptor) =
                targetType.hasAnnotation(IdDecrypt::class.java) && !skip(SKIP_DECRYPT)
            override fun convert(source: Any?, sourceType: TypeDescriptor, targetType: TypeDescriptor) =
                (source as String?)?.let { IdEncryptionUtils.decrypt(it) }
        })
    }

    companion object {
        const val SKIP_ENCRYPT = "me.privevo.common.skipIdEncrypt"
        const val SKIP_DECRYPT = "me.privevo.common.skipIdDecrypt"

        fun skip(name: String) =
            RequestContextHolder.getRequestAttributes()?.getAttribute(name, RequestAttributes.SCOPE_REQUEST) == true

        fun decode(node: com.fasterxml.jackson.databind.JsonNode): Long =
            if (node.isNumber || skip(SKIP_DECRYPT)) node.asLong() else IdEncryptionUtils.decrypt(node.asText())
    }

    object IdSerializer : JsonSerializer<Any>() {
        override fun serialize(value: Any, gen: JsonGenerator, serializers: SerializerProvider) {
            val plain = skip(SKIP_ENCRYPT)
            fun write(id: Any?) = when {
                id == null -> gen.writeNull()
                plain -> gen.writeNumber(id as Long)
                else -> gen.writeString(IdEncryptionUtils.encrypt(id as Long))
            }
            if (value is Collection<*>) {
                gen.writeStartArray()
                value.forEach { write(it) }
                gen.writeEndArray()
            } else write(value)
        }
    }

    object IdDeserializer : JsonDeserializer<Any>() {
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Any {
            val node = p.codec.readTree<com.fasterxml.jackson.databind.JsonNode>(p)
            return if (node.isArray) node.map { decode(it) }.toMutableList() else decode(node)
        }
    }
}

/** Decodes a @RequestBody marked @IdDecrypt (a List<Long> of encoded ids) before Jackson reads it. */
@ControllerAdvice
class IdDecryptBodyAdvice(private val objectMapper: ObjectMapper) : RequestBodyAdviceAdapter() {
    override fun supports(methodParameter: MethodParameter, targetType: Type, converterType: Class<out HttpMessageConverter<*>>) =
        methodParameter.hasParameterAnnotation(IdDecrypt::class.java)

    override fun beforeBodyRead(
        inputMessage: HttpInputMessage, parameter: MethodParameter, targetType: Type,
        converterType: Class<out HttpMessageConverter<*>>
    ): HttpInputMessage {
        if (IdEncryptConfiguration.skip(IdEncryptConfiguration.SKIP_DECRYPT)) return inputMessage
        val node = objectMapper.readTree(inputMessage.body)
        val ids = if (node.isArray) node.map { IdEncryptConfiguration.decode(it) } else IdEncryptConfiguration.decode(node)
        val body = objectMapper.writeValueAsBytes(ids)
        return object : HttpInputMessage {
            override fun getHeaders() = inputMessage.headers
            override fun getBody() = body.inputStream()
        }
    }
}
