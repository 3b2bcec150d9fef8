package com.yandex.bank.feature.settings.api

import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity

/** Makes the list of a screen's settings: [onItemClick] gets a tapped row and its position; rows are told apart by [keyProvider]. */
interface SettingsAdapterFactory {
    fun create(
        onItemClick: (SettingsItemEntity, Int) -> Boolean,
        keyProvider: (SettingsItemEntity) -> String
    ): AsyncListDifferDelegationAdapter<SettingsItemEntity>
}
