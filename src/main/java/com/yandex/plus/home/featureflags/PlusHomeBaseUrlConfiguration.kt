/*
 * Applied to a builder of a String flag provider, it sets the builder's reader to the injected one
 * and its key to this class's fixed name.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class PlusHomeBaseUrlConfiguration(private val reader: FlagReader) : Function1<FeatureFlagProviderBuilder<String>, Unit> {
    private val key = "PLUS_HOME_BASE_URL_KEY"

    override fun invoke(builder: FeatureFlagProviderBuilder<String>) {
        builder.reader = reader
        builder.key = key
    }
}
