/*
 * Error types thrown for unsuccessful car API replies: one object per recognized HTTP status, plus
 * UnknownError carrying the response message.
 */
package ru.elranor.android.sdk.navigator.data.network.carinfo

internal sealed class CarInfoApiError: Throwable(){
    object AuthError: CarInfoApiError()
    object ResourceNotFound: CarInfoApiError()
    object InvalidInput: CarInfoApiError()
    object DataNotReady: CarInfoApiError()
    object CarAlreadyAdded: CarInfoApiError()
    object TooManyRequests: CarInfoApiError()
    data class UnknownError(val text: String?): CarInfoApiError()
}
