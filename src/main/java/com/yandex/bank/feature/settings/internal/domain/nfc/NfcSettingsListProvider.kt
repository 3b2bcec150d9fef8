/*
 * Builds the NFC part of the settings screen as one category of navigation entries, or nothing
 * when NFC support is missing. An optional checker is asked first whether NFC is available and
 * then which kind of device this is. The answer picks one of two device-specific entries, placed
 * between a fixed first entry and a fixed last entry. So the result is either null or a category
 * with three children in a fixed order.
 */
package com.yandex.bank.feature.settings.internal.domain.nfc

import category.SettingsCategoryEntity
import checker.NfcChecker
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity
import ru.yandex.mobile.gasstations.R

internal class NfcSettingsListProvider(
    private val nfcChecker: NfcChecker?
) {
    // Returns null when there is no checker or NFC is not available.
    suspend fun createNfcSettings(): SettingsCategoryEntity? {
        // Binding the checker to a non-null local lets the later checks run without null handling.
        val nfcSettings = nfcChecker ?: return null
        if (!nfcSettings.isNfcAvailable()) return null

        // The children keep the order of these add calls: the default-app entry, then one
        // device-specific entry, then the wipe entry.
        val itemsList = buildList {
            add(
                SettingsItemEntity(
                    key = "make_default_nfc_app",
                    type = SettingsItemEntity.Type.GOTO,
                    title = Text.Resource(R.string.bank_sdk_card_nfc_settings_default_app_title),
                    description = Text.Resource(R.string.bank_sdk_card_nfc_settings_default_app_subtitle),
                    enabled = true,
                )
            )
            // Exactly one of the two entries is added: the background-start entry when the checker
            // reports a Xiaomi device, and the draw-overlay entry for any other device.
            if (nfcSettings.isXiaomiDevice()) {
                add(
                    SettingsItemEntity(
                        key = "nfc_xiaomi_background_start",
                        type = SettingsItemEntity.Type.GOTO,
                        title = Text.Resource(R.string.bank_sdk_card_nfc_settings_miui_background_start_title),
                        description = Text.Resource(R.string.bank_sdk_card_nfc_settings_miui_background_start_subtitle),
                        enabled = true,
                    )
                )
            } else {
                add(
                    SettingsItemEntity(
                        key = "nfc_draw_overlay",
                        type = SettingsItemEntity.Type.GOTO,
                        title = Text.Resource(R.string.bank_sdk_card_nfc_settings_draw_overlay_title),
                        description = Text.Resource(R.string.bank_sdk_card_nfc_settings_draw_overlay_subtitle),
                        enabled = true,
                    )
                )
            }
            // The wipe entry is appended last on every device.
            add(
                SettingsItemEntity(
                    key = "nfc_wipe_sdk",
                    type = SettingsItemEntity.Type.GOTO,
                    title = Text.Resource(R.string.bank_sdk_settings_wipe_nfc_item_title),
                    description = Text.Resource(R.string.bank_sdk_settings_wipe_nfc_item_subtitle),
                    enabled = true,
                )
            )
        }
        if (itemsList.isEmpty()) return null

        // The string keys identify each entry. Renaming one changes the value carried by that GOTO
        // item.
        return SettingsCategoryEntity(
            id = "nfc_settings_category",
            title = Text.Resource(R.string.bank_sdk_nfc_payments_nfc_settings_title),
            children = itemsList
        )
    }
}
