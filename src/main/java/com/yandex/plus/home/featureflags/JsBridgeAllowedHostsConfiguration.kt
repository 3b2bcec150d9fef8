/*
 * Configures a builder of a string-set flag provider: each invoke gives the builder the injected
 * reader and this class's fixed key, and builds nothing itself.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class JsBridgeAllowedHostsConfiguration(
    private val reader: FlagReader
) : Function1<FeatureFlagProviderBuilder<Set<String>>, Unit> {

    private val key = "JS_BRIDGE_ALLOWED_HOSTS_KEY"

    override fun invoke(builder: FeatureFlagProviderBuilder<Set<String>>) {
        builder.reader = reader
        builder.key = key
    }
}
