package ru.elranor.navigation

/**
 * The router of the SDK's own activities: a [navigation.Router] (Cicerone's, with its navigator
 * holder) under the names its screens call.
 */
open class Router : navigation.Router() {

    /** Hands [item] to the listener set for [resultKey], if any. */
    fun setResult(resultKey: String, item: Any) = sendResult(resultKey, item)
}
