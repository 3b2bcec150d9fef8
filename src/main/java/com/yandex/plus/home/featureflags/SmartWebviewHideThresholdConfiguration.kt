/*
 * Configures a builder of an Int flag provider: each invoke gives the builder the injected reader
 * and this class's fixed key, and builds nothing itself.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class SmartWebviewHideThresholdConfiguration(
    private val reader: FlagReader
) : Function1<FeatureFlagProviderBuilder<Int>, Unit> {

    private val key = "SMART_WEBVIEW_HIDE_THRESHOLD_KEY"

    override fun invoke(builder: FeatureFlagProviderBuilder<Int>) {
        builder.reader = reader
        builder.key = key
    }
}
