/*
 * Exceptions for debt-off status calls, built on the API exception type with no message.
 */
package ru.elranor.android.sdk.navigator.data.network.exception

abstract class DebtOffStatusException : TankerApiException(null) {

    object NoOrderOrWrongTokenException: DebtOffStatusException()

}
