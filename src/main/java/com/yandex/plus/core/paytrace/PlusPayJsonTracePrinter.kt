/*
 * Holds one lazily built kotlinx.serialization Json, kept in the companion, whose module registers
 * contextual serializers for trace items, BigDecimal and Throwable.
 */
package com.yandex.plus.core.paytrace

import java.math.BigDecimal
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

internal class PlusPayJsonTracePrinter {

    /**
     * Every printer instance returns this same Json, which is built on first access.
     */
    val json: Json get() = Companion.json.value

    companion object {
        private val json: Lazy<Json> = lazy {
            Json {
                serializersModule = SerializersModule {
                    contextual(PlusPayTraceItem::class, JsonPayTraceItemSerializer)
                    contextual(BigDecimal::class, JsonBigDecimalSerializer)
                    contextual(Throwable::class, JsonThrowableSerializer)
                    polymorphic(Throwable::class) {}
                }
            }
        }
    }
}
