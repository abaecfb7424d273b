// Stand-in for the maker's common library (me.privevo.common), written from its callers in this project.
package me.privevo.common.core.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.introspect.Annotated
import com.fasterxml.jackson.databind.introspect.AnnotatedClass
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.PropertyWriter
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider
import me.privevo.common.core.jackson.annotation.JsonSerializeExclude
import me.privevo.common.core.jackson.annotation.JsonSerializeInclude
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer
import org.springframework.context.annotation.Bean
import org.springframework.core.MethodParameter
import org.springframework.http.MediaType
import org.springframework.http.converter.json.MappingJacksonValue
import org.springframework.http.server.ServerHttpRequest
import org.springframework.http.server.ServerHttpResponse
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.servlet.mvc.method.annotation.AbstractMappingJacksonResponseBodyAdvice

/**
 * Applies @JsonSerializeExclude / @JsonSerializeInclude of the handler method to its answer:
 * the project's classes carry one Jackson filter, which writes every property unless the handler narrows it.
 */
@ControllerAdvice
class JsonSerializeFilterAdvice : AbstractMappingJacksonResponseBodyAdvice() {

    @Bean
    fun jsonSerializeFilterCustomizer() = Jackson2ObjectMapperBuilderCustomizer {
        it.filters(SimpleFilterProvider().addFilter(FILTER, SimpleBeanPropertyFilter.serializeAll()))
    }

    @Bean
    fun jsonSerializeFilterModule() = object : SimpleModule("JsonSerializeFilterModule") {
        override fun setupModule(context: SetupContext) {
            super.setupModule(context)
            context.insertAnnotationIntrospector(object : NopAnnotationIntrospector() {
                override fun findFilterId(ac: Annotated): Any? =
                    if (ac is AnnotatedClass && ac.rawType.name.startsWith("me.privevo.")) FILTER else null
            })
        }
    }

    override fun supports(returnType: MethodParameter, converterType: Class<out org.springframework.http.converter.HttpMessageConverter<*>>) =
        super.supports(returnType, converterType) &&
            (returnType.hasMethodAnnotation(JsonSerializeExclude::class.java) || returnType.hasMethodAnnotation(JsonSerializeInclude::class.java))

    override fun beforeBodyWriteInternal(
        bodyContainer: MappingJacksonValue, contentType: MediaType, returnType: MethodParameter,
        request: ServerHttpRequest, response: ServerHttpResponse
    ) {
        val exclude = returnType.getMethodAnnotation(JsonSerializeExclude::class.java)
        val include = returnType.getMethodAnnotation(JsonSerializeInclude::class.java)
        val type = (exclude?.type ?: include!!.type).java
        val names = (exclude?.value ?: include!!.value).toSet()
        bodyContainer.filters = SimpleFilterProvider().addFilter(FILTER, object : SimpleBeanPropertyFilter() {
            override fun serializeAsField(pojo: Any, jgen: JsonGenerator, provider: SerializerProvider, writer: PropertyWriter) {
                val written = !type.isInstance(pojo) || (if (exclude != null) writer.name !in names else writer.name in names)
                if (written) writer.serializeAsField(pojo, jgen, provider)
            }
        })
    }

    companion object {
        const val FILTER = "me.privevo.common.jsonSerializeFilter"
    }
}
