/*
 * Carries the ping settings, which are an enable flag, polling, timeout and a message, each of
 * them nullable.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class Ping(
    val enable: Boolean?,
    val polling: Int?,
    val timeout: Int?,
    val message: String?
) : Serializable
