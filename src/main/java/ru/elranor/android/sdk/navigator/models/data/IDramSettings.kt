/*
 * Groups nullable merchant, payment system, title and amount settings into one serializable value.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class IDramSettings(
    val merchantId: String?,
    val merchantName: String?,
    val paymentSystemId: String?,
    val title: String?,
    val amount: Double?,
) : Serializable
