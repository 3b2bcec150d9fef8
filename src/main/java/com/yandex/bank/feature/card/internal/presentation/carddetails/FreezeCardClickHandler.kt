/*
 * Forwards each string it receives to the view model's onFreezeCardClicked through interface
 * delegation.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

internal class FreezeCardClickHandler(
    private val receiver: CardDetailsViewModel
) : (String) -> Unit by receiver::onFreezeCardClicked
