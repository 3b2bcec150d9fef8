/*
 * Builds the top-up notice. It fetches the current agreement, asks the API for notice content
 * using that agreement's id and the given top-up value, and maps the response into a
 * TopupNoticeState. mapCatching turns an exception from getOrThrow into a failed result, so a
 * failure from either step reaches the caller as a value and is not thrown. The image uses the
 * themed variant when the themed mapping returns one. When it returns null, the image falls back
 * to a plain URL from response.image.
 */
package com.yandex.bank.sdk.screens.notice.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.topup.TopupNoticeContentRequest
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import entity.TopupNoticeState
import images.ImageModel
import mappers.toDto

internal class TopupNoticeRepository(val api: Api, val agreementsRepository: AgreementsRepository) {
    suspend fun getTopupNotice(topupValueEntity: TopupValueEntity) =
        agreementsRepository.getAgreement().mapCatching { agreementEntity ->
            apiCall {
                // This runs only when getAgreement succeeded. The request pairs the agreement id
                // with the top-up value converted by toDto.
                api.getTopupNoticeContent(
                    TopupNoticeContentRequest(
                        id = agreementEntity.id,
                        value = topupValueEntity.toDto()
                    )
                )
            }.getOrThrow()
        }.map { response ->
            TopupNoticeState(
                title = Text.constant(response.title),
                subtitle = Text.constant(response.description),
                image = response.themedImage.toThemedImageUrlEntity(response.image)
                    .toImageModel { ImageModel.Url(it) }
                    ?: ImageModel.Url(response.image),
                buttonText = Text.constant(response.button.text),
                deeplink = response.button.action
            )
        }
}
