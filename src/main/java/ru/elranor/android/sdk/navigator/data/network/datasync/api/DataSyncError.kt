/*
 * Models the failures DataSyncApiService throws: singleton cases for specific HTTP statuses, and
 * UnknownError with optional text for all other statuses.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.api

internal sealed class DataSyncError : Throwable() {
    object AuthError : DataSyncError()

    object ResourceNotFound : DataSyncError()

    object InvalidInput : DataSyncError()

    object DataNotReady : DataSyncError()

    object CarAlreadyAdded : DataSyncError()

    object TooManyRequests : DataSyncError()

    data class UnknownError(val info: String? = null) : DataSyncError()
}
