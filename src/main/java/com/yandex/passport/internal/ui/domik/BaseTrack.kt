package com.yandex.passport.internal.ui.domik

import android.os.Parcelable
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.properties.LoginProperties

/** What a sign-in flow knows so far, handed from screen to screen. */
abstract class BaseTrack(
    open val properties: LoginProperties,
    open val uid: String?,
    open val login: String?,
    open val email: String?,
    open val phoneNumber: String?,
) : Parcelable {
    abstract val environment: Environment

    open val loginProperties: LoginProperties get() = properties

    /** The backend's track of this flow, once it opened one. */
    open val trackId: String? get() = null

    fun requireTrackId(): String = checkNotNull(trackId) { "the backend opened no track yet" }

    fun requirePhoneNumber(): String = checkNotNull(phoneNumber) { "no phone number given yet" }

    abstract fun toAuthTrack(): AuthTrack
}
