package com.yandex.bank.sdk.screens.registration.data

import com.yandex.bank.sdk.screens.registration.domain.RegistrationPhone

/** A registration application the server opened, with the phone it already knows, if any. */
data class RegistrationResult(val applicationId: String, val phone: RegistrationPhone?, val token: String?)
