/*
 * Reads fullscreen notifications from the repository and hides failures from the caller.
 */
package com.yandex.bank.feature.banners.impl.domain.interactors

import bannerinteractors.FullscreenBannersInteractor
import bannerrepository.BannersRepository
import com.yandex.bank.feature.banners.api.FullScreenEntity
import logging.Logger

internal class GetFullscreenInteractorImpl(
    private val bannersRepository: BannersRepository,
) : FullscreenBannersInteractor {

    override suspend fun getFullscreenNotifications(): List<FullScreenEntity> {
        // On failure the exception is logged and an empty list is returned, so callers cannot tell
        // an error from having nothing to show.
        return bannersRepository.getFullscreenNotifications()
            .onFailure { Logger.e("Exception during getFullscreenNotifications() in GetFullscreenInteractorImpl", it) }
            .getOrDefault(emptyList())
    }
}
