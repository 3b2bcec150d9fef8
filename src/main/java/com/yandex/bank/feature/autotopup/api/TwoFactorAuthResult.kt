/*
 * Parcelable outcome of two-factor auth: a verification token on success, or a cancellation
 * without one.
 */
package com.yandex.bank.feature.autotopup.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class TwoFactorAuthResult : Parcelable {

    @Parcelize
    data class Success(val verificationToken: String) : TwoFactorAuthResult()

    @Parcelize
    object Cancel : TwoFactorAuthResult()
}
