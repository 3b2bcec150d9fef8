/*
 * Tells whether an active session exists; if so, it carries that session's order builder.
 */
package ru.elranor.android.sdk.navigator.services.session

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

sealed class SessionState : Serializable {
    data class ActiveSession(val orderBuilder: OrderBuilder) : SessionState()
    object NoActiveFound : SessionState()
}
