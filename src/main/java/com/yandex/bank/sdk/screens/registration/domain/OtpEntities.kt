package com.yandex.bank.sdk.screens.registration.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The code the server sent: its length, how soon another may be asked for, and whether asking is blocked. */
@Parcelize
data class OtpResponseDataEntity(val codeLength: Int, val retryIntervalSeconds: Long, val isBlocked: Boolean = false) : Parcelable

/** What the server said of an entered code. */
sealed interface OtpValidationResultEntity {

    /** The code is right: [verificationToken] lets the held-back request through. */
    data class Success(val verificationToken: String) : OtpValidationResultEntity

    /** The code is wrong; [isBlocked] once no attempt is left. */
    data class Error(val isBlocked: Boolean) : OtpValidationResultEntity
}
