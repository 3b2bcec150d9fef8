/*
 * Resumes saving after the second-factor check by passing the verification token from a Success
 * result to saveAutoTopup; any other result type fails the cast.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import com.yandex.bank.feature.autotopup.api.TwoFactorAuthResult

internal fun AutoTopupSetupViewModel.onReceiveTwoAuthResultEffect(
    result: TwoFactorAuthResult
) {
    saveAutoTopup(
        secondFactorResultPayload = (result as TwoFactorAuthResult.Success).verificationToken
    )
}
