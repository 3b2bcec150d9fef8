package com.yandex.plus.home.featureflags

import featureflags.HardcodedFlag
import featureflags.SdkConfiguration
import kotlin.jvm.functions.Function0

public class HardcodedStringFlag12 : Function0<HardcodedFlag.StringValue> {
    private val value: Any? = false

    /**
     * as? gives null for any value that is not a String.
     */
    override fun invoke(): HardcodedFlag.StringValue =
        HardcodedFlag.StringValue(SdkConfiguration.SdkConfigurationData(value as? String))
}
