/*
 * Builds the sloth slab lazily: the first read of slab.value creates dependencies from
 * wishConsumer, builds a DaggerSlothUiComponent and keeps its slab for later reads.
 */
package com.yandex.passport.internal.ui.sloth

import com.yandex.passport.sloth.ui.DaggerSlothUiComponent
import com.yandex.passport.sloth.ui.SlothSlab

internal class StandaloneSlothSlabProvider(
    val dependenciesFactory: DependenciesFactory,
    val wishConsumer: WishConsumer,
) {

    val slab: Lazy<SlothSlab> = lazy {
        val builder = DaggerSlothUiComponent.builder()
        val dependencies = dependenciesFactory.create(wishConsumer)
        (builder as DaggerSlothUiComponent.Builder).dependencies = dependencies
        (builder.build() as DaggerSlothUiComponent.SlothUiComponentImpl).slab
    }
}
