/*
 * Holds an order id with title and subtitle text, all non-nullable.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class DeferredTips(
    val orderId: String,
    val title: String,
    val subtitle: String,
) : Serializable
