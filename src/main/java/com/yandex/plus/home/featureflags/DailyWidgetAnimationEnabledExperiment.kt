/*
 * Configures a builder of a Boolean flag provider: each invoke assigns the injected reader and
 * this class's fixed key to it, leaving the actual building to the caller.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class DailyWidgetAnimationEnabledExperiment(
    private val reader: FlagReader
) : Function1<FeatureFlagProviderBuilder<Boolean>, Unit> {

    private val key = "mobile_daily_widget_animation_enabled"

    override fun invoke(builder: FeatureFlagProviderBuilder<Boolean>) {
        builder.reader = reader
        builder.key = key
    }
}
