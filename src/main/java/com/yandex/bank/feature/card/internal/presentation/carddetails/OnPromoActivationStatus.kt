/*
 * Forwards a promo activation status to applyPromoActivationStatus, passing only its
 * activationStatus field.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import br.PromoActivationStatus

internal suspend fun CardDetailsViewModel.onPromoActivationStatus(status: PromoActivationStatus) {
    applyPromoActivationStatus(status.activationStatus)
}
