/*
 * Configures a builder of an Int flag provider: each invoke assigns the injected reader and this
 * class's fixed key to it, leaving the actual building to the caller.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class SmartWebviewDownwardScrollFrictionConfiguration(
    private val reader: FlagReader
) : Function1<FeatureFlagProviderBuilder<Int>, Unit> {

    private val key = "SMART_WEBVIEW_DOWNWARD_SCROLL_FRICTION_KEY"

    override fun invoke(builder: FeatureFlagProviderBuilder<Int>) {
        builder.reader = reader
        builder.key = key
    }
}
