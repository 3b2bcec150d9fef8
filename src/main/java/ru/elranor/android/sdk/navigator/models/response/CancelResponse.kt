/*
 * Outcome of a cancel request; result stays null when it is not provided.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class CancelResponse(
    val result: Boolean? = null
) : Serializable
