/*
 * Gives the savings feature the icon of the current support status, asking the interactor again on
 * each call.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.common.domain.GetSupportStatusInteractor
import image.ImageModel
import savings.SavingsSupportImageProvider

class SupportImageProvider(
    private val interactor: GetSupportStatusInteractor,
) : SavingsSupportImageProvider {
    override suspend fun getSupportStatusImage(): ImageModel {
        return interactor.getSupportStatus().icon
    }
}
