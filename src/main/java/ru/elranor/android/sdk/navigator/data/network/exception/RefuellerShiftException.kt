/*
 * Attendant shift errors; the class is sealed, so a when over them needs no else branch.
 */
package ru.elranor.android.sdk.navigator.data.network.exception

sealed class RefuellerShiftException : TankerApiException() {
    object SessionInterrupt : RefuellerShiftException()
    object SessionNotFound : RefuellerShiftException()
    object StationNotFound : RefuellerShiftException()
}
