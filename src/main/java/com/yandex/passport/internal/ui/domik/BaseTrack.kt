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

    abstract fun toAuthTrack(): AuthTrack
}
