/*
 * Collects settings updates until the flow ends, turning each state into view model events and map
 * price filter changes. Loaded pushes default settings and filter config, then applies or clears
 * the price filter; Error only refreshes filter config; other states only push default settings.
 * Failures are swallowed, so the call simply returns.
 */
package ru.yandex.mobile.gasstations.view.main

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import ru.elranor.utils.extensions.b
import ru.yandex.mobile.gasstations.services.settings.SettingsManager.SettingsState

internal suspend fun MainViewModel.subscribeToSettingsUpdates() {
    try {
        // Kept outside onEach so later Loaded states reuse the running map prices subscription
        // instead of launching another.
        var mapPricesJob: Job? = null
        // Подписка на изменения настроек
        settingsManager.updates
            .onEach { state ->
                when (state) {
                    is SettingsState.Loaded -> {
                        settingsEvents.value = settingsManager.defaultSettings
                        filterConfigProvider.update(settingsManager.currentSettings())
                        run {
                            // Leaves the run block when showPrice is null or equals the filter
                            // already published, so unchanged settings don't re-trigger map
                            // updates.
                            val newFilter = state.settings.showPrice
                                ?.takeUnless { filterEvents.value == it }
                                ?: return@run

                            // Подписка на изменение настроек карты
                            if (mapPricesJob?.isActive != true) {
                                // Launched in viewModelScope, so it runs independently of this
                                // collection and is cancelled with the view model.
                                mapPricesJob = mapPricesManager.updates
                                    .onEach(setMapPrices(this))
                                    .b()
                                    .launchIn(viewModelScope)
                            }

                            // Обновляем настройки карты в соответствие с настройками пользователя
                            val selectedFuel = newFilter.items
                                .takeUnless { mapPricesManager.selectedFuel != null }
                                ?.firstOrNull { fuel -> fuel.id == newFilter.selected }
                            // Активируем фильтр карты
                            if (selectedFuel != null) {
                                // Reached only if the manager had no fuel selected yet and an
                                // item's id matches newFilter.selected; an existing choice is
                                // never overridden.
                                mapPricesManager.selectFuel(selectedFuel)
                                mapPricesManager.isActive = true
                            }

                            // Отправка событий для UI
                            filterEvents.value = newFilter.copy(
                                marka = mapPricesManager.selectedFuel?.marka
                                    ?.takeIf { mapPricesManager.isActive }
                            )
                        }
                        // Отключение фильтра
                        if (state.settings.showPrice == null && filterEvents.value != null) {
                            // The non-null check makes this reset run once per switch-off,
                            // clearing the filter, selection and stored map price preferences.
                            filterEvents.value = null
                            mapPricesManager.selectFuel(null)
                            mapPricesManager.isActive = false
                            mapPricesManager.store.preferences.edit().clear().apply()
                        }
                    }
                    is SettingsState.Error -> {
                        // On error only the filter config is refreshed; settingsEvents keeps its
                        // previous value.
                        filterConfigProvider.update(settingsManager.currentSettings())
                    }
                    else -> {
                        settingsEvents.value = settingsManager.defaultSettings
                    }
                }
            }
            .onCompletion {
                // завершение потока не обрабатывается
            }
            .catch {
                // ошибки потока игнорируются
            }
            .collect()
    } catch (e: Throwable) {
        // ошибки подписки игнорируются
    }
}
