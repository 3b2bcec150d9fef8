/*
 * Serializable bundle of an optional status, payment and story list; any of the three may be null.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class PlusResponse(
    val status: PlusStatus?,
    val payment: PaymentPlus?,
    val story: List<PlusStory>?
) : Serializable
