/*
 * Creates the pulse ComponentHistograms for the held libPackage when invoked. Caching and
 * availability checks are left to the caller.
 */
package com.yandex.plus.metrica.utils

import com.yandex.pulse.histogram.ComponentHistograms

internal class ComponentHistogramsCreator(
    private val libPackage: String,
) : Function0<ComponentHistograms> {

    override fun invoke(): ComponentHistograms {
        return ComponentHistograms.getLibraryHistograms(libPackage)
    }

}
