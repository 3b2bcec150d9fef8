/*
 * Identifies an active order by its string id together with its kind.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.OrderKind

data class ActiveOrder(
    val id: String,
    val orderKind: OrderKind
) : Serializable
