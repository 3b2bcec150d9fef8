package ru.yandex.mobile.gasstations.view.main

import android.location.Location

/**
 * The location itself is unused; only its arrival triggers the refresh.
 */
internal fun MainViewModel.updateSettingsWhenLocationWillKnown(
    @Suppress("UNUSED_PARAMETER") location: Location,
) {
    // Местоположение стало известно: запрашиваем обновление настроек
    settingsUpdateService.updater().update()
}
