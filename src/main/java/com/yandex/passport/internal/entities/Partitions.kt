package com.yandex.passport.internal.entities

import kotlinx.serialization.builtins.serializer

/** The backend partitions an account belongs to. */
data class Partitions(val values: List<String>) : java.io.Serializable {
    companion object {
        fun empty() = Partitions(emptyList())
    }
}

/** Partitions as the backend sends them: a JSON array of names. */
object PartitionsSerializer : kotlinx.serialization.KSerializer<Partitions> {
    private val list = kotlinx.serialization.builtins.ListSerializer(String.serializer())
    override val descriptor = list.descriptor
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: Partitions) = list.serialize(encoder, value.values)
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder) = Partitions(list.deserialize(decoder))
}
