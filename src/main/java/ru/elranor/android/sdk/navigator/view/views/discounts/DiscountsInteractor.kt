/*
 * Deletes a loyalty entry through the client API and then refreshes banner info, in that order. If
 * the delete throws, the refresh is skipped.
 */
package ru.elranor.android.sdk.navigator.view.views.discounts

import ru.elranor.android.sdk.navigator.services.bannerInfo.BannerInfoService
import ru.elranor.android.sdk.navigator.services.client.ClientApi

internal class DiscountsInteractor(
    private val clientApi: ClientApi,
    private val bannerInfoService: BannerInfoService
) {

    suspend fun removeLoyalty(loyaltyId: String) {
        clientApi.deleteLoyalty(loyaltyId)
        bannerInfoService.update()
    }
}
