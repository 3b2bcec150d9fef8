/*
 * A split payoff failure that carries an optional message, possibly null.
 */
package ru.elranor.android.sdk.navigator.data.network.exception

class SplitPayOffError(message: String?) : TankerApiException(message)
