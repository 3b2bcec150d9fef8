package com.yandex.plus.paymentsdk

import com.yandex.payment.sdk.model.data.PersonalInfoConfig
import com.yandex.payment.sdk.model.data.PersonalInfoMode

internal object TrustPaymentKitFactoryPersonalInfoConfig : () -> PersonalInfoConfig {
    override fun invoke(): PersonalInfoConfig {
        // Only the mode and the email are set; name and phone keep the builder's defaults.
        return PersonalInfoConfig.Builder().setMode(PersonalInfoMode.SHOW).enableEmail().build()
    }
}
