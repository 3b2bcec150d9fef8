// Stand-in for the pulse library's per-component histograms (com.yandex.pulse.histogram): one object
// a library package, as AppMetrica's pulse configuration would give.
package com.yandex.pulse.histogram

class ComponentHistograms private constructor(val packageName: String) {
    companion object {
        private val byPackage = mutableMapOf<String, ComponentHistograms>()

        @JvmStatic @Synchronized fun getLibraryHistograms(packageName: String) =
            byPackage.getOrPut(packageName) { ComponentHistograms(packageName) }
    }
}
