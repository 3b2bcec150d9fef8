/*
 * Wraps the settings network API in suspend calls that turn thrown errors into failed Results and
 * response bodies into domain entities. getSettings requests all settings and maps the reply to a
 * SettingsEntity through mapWithStatus. setSetting sends one setting change together with its
 * tokens and maps the reply through mapTwoFactorAuth into an Outcome.
 */
package com.yandex.bank.feature.settings.internal.data

import com.yandex.bank.core.utils.dto.mapTwoFactorAuth
import com.yandex.bank.core.utils.dto.mapWithStatus
import com.yandex.bank.core.utils.ext.safeCall
import com.yandex.bank.feature.settings.api.data.SettingPropertyDto
import com.yandex.bank.feature.settings.api.domain.SettingsEntity
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity
import com.yandex.bank.feature.settings.internal.network.SettingsApi
import com.yandex.bank.feature.settings.internal.network.dto.GetSettingRequest
import com.yandex.bank.feature.settings.internal.network.dto.SetSettingRequest
import mapper.toEntity
import outcome.BanksResult
import outcome.Outcome

internal class SettingsRepository(
    private val api: SettingsApi
) {
    suspend fun getSettings(): Result<BanksResult<SettingsEntity>> {
        // mapWithStatus already yields a Result, so a failed call is passed on as it is
        return safeCall { api.getSettings(GetSettingRequest(null)) }.fold(
            onSuccess = { it.mapWithStatus(::toEntity) },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Both token arguments may be null and are forwarded unchanged; a failure from safeCall stays
     * a failure, and only a successful response is mapped.
     */
    suspend fun setSetting(
        idempotencyToken: String,
        setting: SettingsItemEntity,
        verificationToken: String?,
        operationId: String?
    ): Result<Outcome<SettingsEntity>> {
        return safeCall {
            // The tokens are passed by position, so their order here must match the parameter
            // order of setSettings.
            api.setSettings(
                idempotencyToken, operationId, verificationToken,
                SetSettingRequest(
                    key = setting.key,
                    value = SettingPropertyDto(
                        type = SettingPropertyDto.Type.SWITCH,
                        booleanValue = setting.checked,
                        action = setting.action
                    )
                )
            )
        }.map { it.mapTwoFactorAuth(::toEntity) }
    }
}
