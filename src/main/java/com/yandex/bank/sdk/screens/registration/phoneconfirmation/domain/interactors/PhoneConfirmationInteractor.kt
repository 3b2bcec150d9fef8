/*
 * Requests a one-time code for the phone confirmation screen by passing the client id and phone
 * straight to the registration repository.
 */
package com.yandex.bank.sdk.screens.registration.phoneconfirmation.domain.interactors

import com.yandex.bank.sdk.screens.registration.data.RegistrationRepository
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.RegistrationPhone

internal class PhoneConfirmationInteractor(
    private val registrationRepository: RegistrationRepository
) {

    /**
     * No validation or retry happens here, and the repository's Result is returned unchanged.
     */
    suspend fun startConfirmation(
        clientId: String,
        phone: RegistrationPhone
    ): Result<OtpResponseDataEntity> {
        return registrationRepository.requestOtp(clientId, phone)
    }
}
