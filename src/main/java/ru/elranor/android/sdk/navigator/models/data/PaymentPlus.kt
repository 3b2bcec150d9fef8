/*
 * Holds one Plus payment option's id, name, enabled flag, subscription and balance as Serializable
 * data.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class PaymentPlus(
    val id: String?,
    val name: String?,
    val enable: Boolean,
    val subscription: String?,
    val balance: Double
) : Serializable
