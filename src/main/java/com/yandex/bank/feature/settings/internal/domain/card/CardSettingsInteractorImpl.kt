/*
 * Implements CardSettingsInteractor by handing a card setting change to CardSettingsRepository
 * inside an idempotency token scope taken from the caller's provider.
 */
package com.yandex.bank.feature.settings.internal.domain.card

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity
import com.yandex.bank.feature.settings.internal.data.CardSettingsRepository
import interactor.CardSettingsInteractor
import outcome.BanksOutcome

internal class CardSettingsInteractorImpl(
    private val repository: CardSettingsRepository
) : CardSettingsInteractor {
    /**
     * isChecked is passed apart from item, so the requested state need not equal item.checked.
     */
    override suspend fun setSetting(
        isChecked: Boolean,
        item: SettingsItemEntity,
        verificationToken: String?,
        provider: IdempotencyTokenProvider
    ): Result<BanksOutcome<List<SettingsItemEntity>>> {
        // The item's key selects the token, and the repository's Result is returned unchanged.
        return provider.withIdempotencyToken(item.key) { idempotencyToken ->
            repository.setSetting(
                isChecked = isChecked,
                item = item,
                idempotencyToken = idempotencyToken,
                verificationToken = verificationToken
            )
        }
    }
}
