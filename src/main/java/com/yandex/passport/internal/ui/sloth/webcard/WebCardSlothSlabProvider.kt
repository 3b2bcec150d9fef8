/*
 * Builds the sloth slab lazily: the first read of slab creates a Dagger SlothUiComponent with
 * dependencies from the factory, wired to the wish consumer, and later reads reuse that slab.
 */
package com.yandex.passport.internal.ui.sloth.webcard

import com.yandex.passport.internal.ui.sloth.DependenciesFactory
import com.yandex.passport.internal.ui.sloth.WishConsumer
import com.yandex.passport.sloth.ui.DaggerSlothUiComponent
import com.yandex.passport.sloth.ui.SlothSlab

internal class WebCardSlothSlabProvider(
    private val dependenciesFactory: DependenciesFactory,
    private val wishConsumer: WishConsumer
) {
    val slab: Lazy<SlothSlab> = lazy {
        val builder = DaggerSlothUiComponent.builder()
        builder.dependencies = dependenciesFactory.create(wishConsumer)
        builder.build().slab
    }
}
