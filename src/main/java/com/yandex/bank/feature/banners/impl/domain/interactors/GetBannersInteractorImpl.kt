/*
 * Loads banners from the repository and turns each entity into a Banner through
 * BannerAdapterItem.toBanner.
 */
package com.yandex.bank.feature.banners.impl.domain.interactors

import bannerinteractors.BannersInteractor
import bannermodels.Banner
import bannerrepository.BannersRepository
import com.yandex.bank.feature.banners.impl.ui.adapter.items.BannerAdapterItem

internal class GetBannersInteractorImpl(
    private val bannersRepository: BannersRepository
) : BannersInteractor {

    override suspend fun getBanners(): Result<List<Banner>> {
        // A repository failure becomes an empty list, so the caller gets an empty success instead
        // of the error.
        val bannerEntities = bannersRepository.getBanners().recover { emptyList() }

        return bannerEntities.map { entities ->
            entities.mapNotNull {
                // Entities for which toBanner yields null are dropped.
                BannerAdapterItem.toBanner(it)
            }
        }
    }
}
