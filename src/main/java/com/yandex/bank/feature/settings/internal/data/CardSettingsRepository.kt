/*
 * Sends a switch toggle for one card setting to SettingsApi and turns the reply into the updated
 * list of settings entities. A request is built from the item key and the new checked state and
 * sent with the supplied tokens. The response is then converted through
 * toSecondAuthorizationEntity, and a failure is passed back unchanged.
 */
package com.yandex.bank.feature.settings.internal.data

import com.yandex.bank.feature.settings.api.data.SettingPropertyDto
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity
import com.yandex.bank.feature.settings.internal.network.SettingsApi
import com.yandex.bank.feature.settings.internal.network.dto.SetSettingRequest
import com.yandex.bank.feature.settings.internal.network.dto.card.CardSetSettingsResponse
import com.yandex.bank.core.utils.dto.toSecondAuthorizationEntity
import com.yandex.bank.core.utils.ext.handleResponse
import result.DefaultUiCameraModeViewImpl
import settings.toSettingsItemEntity

internal class CardSettingsRepository(
    private val api: SettingsApi
) {

    /**
     * Of item, only key is read; isChecked becomes the request's boolean value, and both tokens go
     * to the API call as given.
     */
    suspend fun setSetting(
        isChecked: Boolean,
        item: SettingsItemEntity,
        idempotencyToken: String,
        verificationToken: String?
    ): Result<DefaultUiCameraModeViewImpl<List<SettingsItemEntity>>> {
        // The success value is the result of toSecondAuthorizationEntity, and onFailure returns
        // the same error unchanged.
        return handleResponse {
            // The property type is always SWITCH with a null action, whatever item.type is.
            val dto = SetSettingRequest(
                item.key,
                SettingPropertyDto(
                    type = SettingPropertyDto.Type.SWITCH,
                    booleanValue = isChecked,
                    action = null
                )
            )
            api.setCardSettings(dto, idempotencyToken, verificationToken)
        }.fold(
            onSuccess = { response ->
                Result.success(
                    response.toSecondAuthorizationEntity { settingsResponse: CardSetSettingsResponse ->
                        // Settings that cannot be mapped to an entity are skipped
                        settingsResponse.settings.mapNotNull { it.toSettingsItemEntity() }
                    }
                )
            },
            onFailure = { Result.failure(it) }
        )
    }

}
