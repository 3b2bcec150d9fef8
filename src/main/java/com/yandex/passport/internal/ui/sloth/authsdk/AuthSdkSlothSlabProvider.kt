/*
 * Lazily builds a sloth slab from a UI component whose dependencies come from the given factory,
 * created with the given wish consumer.
 */
package com.yandex.passport.internal.ui.sloth.authsdk

import com.yandex.passport.internal.ui.sloth.DependenciesFactory
import com.yandex.passport.internal.ui.sloth.WishConsumer
import com.yandex.passport.sloth.ui.SlothUiComponentFactory

internal class AuthSdkSlothSlabProvider(
    val dependenciesFactory: DependenciesFactory,
    val wishConsumer: WishConsumer
) {
    /**
     * This holds a Lazy, so callers read slab.value; the first read builds the slab and later
     * reads reuse it.
     */
    val slab = lazy {
        SlothUiComponentFactory.builder().apply {
            dependencies = dependenciesFactory.create(wishConsumer)
        }.build().createSlab()
    }
}
