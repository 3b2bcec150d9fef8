/*
 * Configures a builder of a Boolean flag provider: each invoke gives the builder the injected
 * reader and this class's fixed key, and builds nothing itself.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FlagReader
import kotlin.jvm.functions.Function1

public class MusicMissionsMainTestExperiment(
    private val reader: FlagReader,
) : Function1<FeatureFlagProviderBuilder<Boolean>, Unit> {

    private val key = "music_missions_main_test"

    override fun invoke(builder: FeatureFlagProviderBuilder<Boolean>) {
        builder.reader = reader
        builder.key = key
    }
}
