package com.yandex.plus.home.featureflags

import featureflags.HardcodedFlag
import featureflags.SdkConfiguration
import kotlin.jvm.functions.Function0

public class HardcodedBooleanFlag1 : Function0<HardcodedFlag.BooleanValue> {
    private val value: Any? = false

    /**
     * as? gives null for any value that is not a Boolean.
     */
    override fun invoke(): HardcodedFlag.BooleanValue =
        HardcodedFlag.BooleanValue(SdkConfiguration.BooleanParam(value as? Boolean))
}
