package com.yandex.plus.home.featureflags

import featureflags.HardcodedFlag
import featureflags.SdkConfiguration
import kotlin.jvm.functions.Function0

public class HardcodedFloatFlag15 : Function0<HardcodedFlag.FloatValue> {
    private val value: Any? = false

    /**
     * as? gives null for any value that is not a Float.
     */
    override fun invoke(): HardcodedFlag.FloatValue =
        HardcodedFlag.FloatValue(SdkConfiguration.FloatParam(value as? Float))
}
