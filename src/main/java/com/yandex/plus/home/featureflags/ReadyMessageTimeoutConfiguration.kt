/*
 * Applied to a builder of an Int flag provider, it sets the builder's reader to the injected one
 * and its key to this class's fixed name.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class ReadyMessageTimeoutConfiguration(private val reader: FlagReader) : Function1<FeatureFlagProviderBuilder<Int>, Unit> {
    private val key = "READY_MESSAGE_TIMEOUT_MILLIS_KEY"

    override fun invoke(builder: FeatureFlagProviderBuilder<Int>) {
        builder.reader = reader
        builder.key = key
    }
}
