/*
 * A suspend action that marks the view model as fetching Samsung Pay token data and asks the
 * interactor for the card payload. On success it hands the payload to addCardWithPayload; on
 * failure it logs the error and emits a ShowError side effect. The fetching flag is cleared after
 * either outcome.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.internal.samsungpay.SamsungPayState
import ru.yandex.mobile.gasstations.R

/**
 * Получаем с сервера данные для токенизации карты в SP
 */
private class RequestSamsungPayloadAndAddCard(
    private val model: CardDetailsViewModel,
    private val cardId: String,
    private val walletInfo: SamsungPayState.WalletInfo
) : suspend () -> Unit {

    override suspend fun invoke() {
        model.state = model.state.copy(
            samsungPayState = model.state.samsungPayState.copy(fetchingTokenData = true)
        )
        // walletInfo must be the Ready variant; any other variant makes this cast throw.
        val walletConfig = walletInfo as SamsungPayState.WalletInfo.Ready
        val result = model.cardDetailsInteractor.getSamsungPayCardData(
            cardId = cardId,
            walletId = walletConfig.walletId,
            deviceId = walletConfig.deviceId,
            frontendLogger = model
        )
        // addCardWithPayload runs inside the success branch, so the flag below stays true until it
        // returns.
        result.fold(
            onSuccess = { response -> CardDetailsViewModel.addCardWithPayload(model, cardId, response.payload) },
            onFailure = {
                model.samsungPayLogger.logError(
                    message = "Failure while getting card payload from backend",
                    error = it
                )
                model.emitSideEffect(
                    CardDetailsViewModel.SideEffect.ShowError(
                        Text.Resource(R.string.bank_sdk_card_mir_pay_internal_error)
                    )
                )
            }
        )
        model.state = model.state.copy(
            samsungPayState = model.state.samsungPayState.copy(fetchingTokenData = false)
        )
    }
}
