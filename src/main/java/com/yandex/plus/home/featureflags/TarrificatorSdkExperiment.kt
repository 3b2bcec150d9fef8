/*
 * Applied to a builder of a Boolean flag provider, it sets the builder's reader to the injected
 * one and its key to this class's fixed name.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class TarrificatorSdkExperiment(private val reader: FlagReader) :
    Function1<FeatureFlagProviderBuilder<Boolean>, Unit> {

    private val key = "tarrificator_sdk"

    override fun invoke(builder: FeatureFlagProviderBuilder<Boolean>) {
        builder.reader = reader
        builder.key = key
    }
}
