/*
 * Saves each FilterConfig it is called with into TankerSdk settings, acting as the suspending
 * per-value action.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.FilterConfig

internal class FilterConfigSink() : suspend (FilterConfig) -> Unit {

    override suspend fun invoke(config: FilterConfig) {
        TankerSdk.settings.saveFilter(config)
    }
}
