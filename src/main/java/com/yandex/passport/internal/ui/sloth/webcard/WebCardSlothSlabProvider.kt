package com.yandex.passport.internal.ui.sloth.webcard

import com.yandex.passport.internal.ui.sloth.DependenciesFactory
import com.yandex.passport.internal.ui.sloth.WishConsumer
import com.yandex.passport.sloth.ui.SlothSlab
import com.yandex.passport.sloth.ui.SlothUiComponents

internal class WebCardSlothSlabProvider(
    private val dependenciesFactory: DependenciesFactory,
    private val wishConsumer: WishConsumer
) {
    /**
     * Built once, on first access, and shared by every caller. The casts assume the builder and
     * component are these concrete implementations.
     */
    val slab: Lazy<SlothSlab> = lazy {
        val builder = SlothUiComponents.builder() as SlothUiComponents.BuilderImpl
        builder.dependencies = dependenciesFactory.create(wishConsumer)
        (builder.build() as SlothUiComponents.ComponentImpl).slab()
    }
}
