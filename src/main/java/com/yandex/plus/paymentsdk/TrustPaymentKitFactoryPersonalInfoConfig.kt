package com.yandex.plus.paymentsdk

import com.yandex.payment.sdk.model.data.PersonalInfoConfig
import com.yandex.payment.sdk.model.data.PersonalInfoMode

internal object TrustPaymentKitFactoryPersonalInfoConfig : () -> PersonalInfoConfig {
    override fun invoke(): PersonalInfoConfig {
        val builder = PersonalInfoConfig.a_2()
        builder.a = PersonalInfoMode.SHOW
        builder.d = true
        // Only a and d are set; b and c keep the builder's defaults.
        return PersonalInfoConfig(builder.a, builder.b, builder.c, builder.d)
    }
}
