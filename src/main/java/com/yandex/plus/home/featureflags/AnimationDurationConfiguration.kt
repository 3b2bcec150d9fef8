/*
 * Applied to a builder of a Long flag provider, it sets the builder's reader to the injected one
 * and its key to this class's fixed name.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class AnimationDurationConfiguration(private val reader: FlagReader) : Function1<FeatureFlagProviderBuilder<Long>, Unit> {
    private val key = "ANIMATION_DURATION_MILLIS_KEY"

    override fun invoke(builder: FeatureFlagProviderBuilder<Long>) {
        builder.reader = reader
        builder.key = key
    }
}
