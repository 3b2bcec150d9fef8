/*
 * A bill made of header and row items with a title and subtitle; each property defaults to null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.BillItem

data class BillResponse(
    val rows: List<BillItem>? = null,
    val headers: List<BillItem>? = null,
    val title: String? = null,
    val subtitle: String? = null
) : Serializable
