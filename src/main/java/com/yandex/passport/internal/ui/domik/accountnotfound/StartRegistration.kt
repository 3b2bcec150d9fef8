/*
 * Starts registration for an account that was not found. It hands the registration track's inner
 * auth track, the given phone number and the view model's analytics origin to its registration use
 * case.
 */
package com.yandex.passport.internal.ui.domik.accountnotfound

import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.usecase.StartRegistrationUseCase

internal suspend fun AccountNotFoundViewModel.startRegistration(
    regTrack: RegTrack,
    phoneNumber: String
) {
    // Suspends until execute finishes, and its return value is not used here.
    registrationUseCase.execute(
        StartRegistrationUseCase.Params(
            authTrack = regTrack.track,
            phoneNumber = phoneNumber,
            analyticsFromValue = analyticsFromValue,
        )
    )
}
