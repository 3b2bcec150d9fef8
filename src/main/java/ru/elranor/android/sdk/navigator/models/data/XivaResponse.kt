/*
 * Serializable wrapper around a single nullable URL string.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class XivaResponse(val xivaUrl: String?) : Serializable
