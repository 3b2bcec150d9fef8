/*
 * Lazily builds a sloth UI graph whose card state comes from the dependencies factory, bound to
 * the wish consumer, and exposes that graph's slab.
 */
package com.yandex.passport.internal.ui.bouncer.sloth

import com.yandex.passport.internal.ui.sloth.DependenciesFactory
import com.yandex.passport.sloth.ui.SlothUiGraph

internal class BouncerSlothSlabProvider(
    private val dependenciesFactory: DependenciesFactory,
    private val wishConsumer: WishConsumer,
) {
    val slab by lazy {
        // Both casts throw ClassCastException if the builder or the built graph is another
        // implementation.
        val builder = SlothUiGraph.builder() as SlothUiGraph.BuilderImpl
        builder.cardState = dependenciesFactory.createCardState(wishConsumer)
        (builder.build() as SlothUiGraph.GraphImpl).slab
    }
}
