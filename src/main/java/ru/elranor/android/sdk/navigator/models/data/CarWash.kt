/*
 * Describes a car wash for Java serialization: its boxes and their status, prices keyed by string,
 * the wash type and two cost figures. Every field is nullable, so missing data parses as null.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class CarWash(
    val boxes: List<Box>?,
    val prices: Map<String,Price>?,
    val type: Type?,
    val stepCost: Double?,
    val limitMinCost: Double?
):Serializable{
    data class Box(
        val number: String?,
        val status: Status?
    ):Serializable{
        enum class Status{
            Free,
            Busy,
            Unavailable
        }
    }

    data class Price(
        val id: String?,
        val description: String?,
        val cost: Double?
    ):Serializable

    enum class Type{
        SelfService,
        SelfServiceFixPrice,
        Contactless,
        Manual,
        Portal,
        Tunnel,
        Dry
    }
}
