/*
 * Serializable wrapper for a validator result whose flag may be null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class ValidatorResultResponse(
    val result: Boolean?
): Serializable
