package com.yandex.passport.internal.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The backend's answer to a confirmation code request: the phone may already be confirmed on the track, and needs no code. */
@Serializable
open class PhoneConfirmationResult(@SerialName("is_phone_confirmed") val isConfirmed: Boolean = false) {
    /** A code was sent to bind [phoneNumber] (as the backend writes it) to an account, on the track [trackId]. */
    class BindPhoneConfirmationResult(val trackId: String, val phoneNumber: String) : PhoneConfirmationResult()
}
