/*
 * Builds a sloth UI component from fields of a binding object plus a wish consumer, and exposes
 * the slab that the component supplies.
 */
package com.yandex.passport.internal.ui.sloth.menu

import com.yandex.passport.sloth.ui.DaggerSlothUiComponent
import com.yandex.passport.sloth.ui.dependencies.SlothUiDependenciesFactory

internal class UserMenuSlothSlabProvider(
    private val dependenciesFactory: CommunicationFullScreenInfoBinding,
    private val wishConsumer: UserMenuWishConsumer,
) {

    /**
     * Nothing is built until slab.value is first read. Under lazy's default synchronized mode,
     * this happens at most once per provider.
     */
    val slab = lazy {
        DaggerSlothUiComponent.builder()
            .dependencies(
                SlothUiDependenciesFactory(
                    dependenciesFactory.action,
                    dependenciesFactory.darkSideErrorHandler,
                    wishConsumer,
                    dependenciesFactory.imageLoadingClient,
                    dependenciesFactory.uiSettings,
                    dependenciesFactory.webcardUrlProxy,
                    dependenciesFactory.evgenShareBundleManager
                )
            )
            .build()
            .getSlab()
    }
}
