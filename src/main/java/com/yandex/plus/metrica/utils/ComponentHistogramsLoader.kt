/*
 * Resolves the ComponentHistograms for one library package through the facade's shared cache,
 * keyed by libPackage and guarded by the histograms lock. It returns null when the classes are
 * missing or creation throws. Because null is never cached, a later invoke tries again, while a
 * successful result is returned from the cache on every later call for the same package.
 */
package com.yandex.plus.metrica.utils

import com.yandex.pulse.histogram.ComponentHistograms

internal class ComponentHistogramsLoader(
    private val facade: Metrica6Facade,
    private val libPackage: String,
) : Function0<ComponentHistograms?> {

    override fun invoke(): ComponentHistograms? {
        return facade.getOrCreateInstance(
            key = libPackage,
            lock = facade.componentHistogramsLock,
            cache = facade.componentHistogramsCache,
            isInstanceAvailable = ComponentHistogramsAvailableCheck(
                facade = facade,
            ),
            createInstance = ComponentHistogramsCreator(
                libPackage = libPackage,
            ),
            description = "ComponentHistograms",
        )
    }

}
