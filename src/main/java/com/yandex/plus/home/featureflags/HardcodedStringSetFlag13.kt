package com.yandex.plus.home.featureflags

import featureflags.HardcodedFlag
import featureflags.SdkConfiguration
import featureflags.StringSets
import kotlin.jvm.functions.Function0

public class HardcodedStringSetFlag13 : Function0<HardcodedFlag.StringSetValue> {
    private val value: Any? = false

    /**
     * require throws IllegalArgumentException when value is neither null nor a set of strings.
     */
    override fun invoke(): HardcodedFlag.StringSetValue {
        // Only null or a set made of strings is accepted here
        require(value == null || StringSets.isStringSet(value)) {
            "Value arg is not of Set type or has non-string items!"
        }
        // A null value passes through as null instead of being converted.
        return HardcodedFlag.StringSetValue(
            SdkConfiguration.SetParam(value?.let { StringSets.toStringSet(it) })
        )
    }
}
