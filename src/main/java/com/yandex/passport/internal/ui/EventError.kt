package com.yandex.passport.internal.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An error a sign-in screen shows: the backend's or the SDK's [errorCode], with its cause. */
@Parcelize
data class EventError(val errorCode: String, val exception: Throwable? = null) : Parcelable {
    companion object {
        const val NETWORK = "network error"
        const val UNKNOWN = "unknown error"
        const val UNAVAILABLE = "method.unavailable"
    }
}
