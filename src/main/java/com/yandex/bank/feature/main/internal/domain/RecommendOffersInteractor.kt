/*
 * Asks the repository for offers with the device's info. On a failure it logs the error and gives
 * null, so callers get no offers instead of an error.
 */
package com.yandex.bank.feature.main.internal.domain

import com.yandex.bank.feature.main.internal.data.network.RecommendOffersRepository
import com.yandex.bank.feature.main.internal.data.network.dto.GetRecommendOffersRequest
import logging.Logger
import offers.RecommendOffersEntity

/** The offers for the products screen; none when they can't be had. */
internal class RecommendOffersInteractor(
    private val repository: RecommendOffersRepository,
    private val deviceInfoDtoProvider: DeviceInfoDtoProvider,
) {

    /**
     * onFailure passes the Result on unchanged; getOrNull then gives null only for a failure.
     */
    suspend fun getOffers(): RecommendOffersEntity? =
        repository.getRecommendOffers(GetRecommendOffersRequest(deviceInfoDtoProvider.getDeviceInfoDto()))
            .onFailure { Logger.error("Can't load recommended offers", it) }
            .getOrNull()
}
