package com.yandex.plus.home.featureflags

import featureflags.HardcodedFlag
import featureflags.SdkConfiguration
import kotlin.jvm.functions.Function0

public class HardcodedIntFlag14 : Function0<HardcodedFlag.IntValue> {
    private val value: Any? = false

    /**
     * as? gives null for any value that is not an Int.
     */
    override fun invoke(): HardcodedFlag.IntValue =
        HardcodedFlag.IntValue(SdkConfiguration.SdkConfigurationParam(value as? Int))
}
