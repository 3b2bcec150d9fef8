/*
 * Wraps a single StatusOrder, which may be null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.StatusOrder

data class StatusDataResponse(
    val status: StatusOrder?
) : Serializable
