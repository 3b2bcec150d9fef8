/*
 * Serializable fee that pairs a cost string with the numeric costValue, plus optional texts.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class ServiceFee(
    val cost: String,
    val costValue: Double,
    val title: String?,
    val disclaimer: String?,
    val header: String?
) : Serializable
