/*
 * Applied to a builder of a string-set flag provider, it sets the builder's reader to the injected
 * one and its key to this class's fixed name.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class ForbiddenHostsConfiguration(private val reader: FlagReader) : Function1<FeatureFlagProviderBuilder<Set<String>>, Unit> {
    private val key = "FORBIDDEN_HOSTS_KEY"

    override fun invoke(builder: FeatureFlagProviderBuilder<Set<String>>) {
        builder.reader = reader
        builder.key = key
    }
}
