/*
 * Carries a list of History items, a next flag that defaults to false and optional Split.DebtInfo;
 * items defaults to null, not an empty list.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.History
import ru.elranor.android.sdk.navigator.models.data.Split

data class HistoryResponse(
    val next: Boolean = false,
    val items: List<History>? = null,
    val split: Split.DebtInfo?
): Serializable
