/*
 * A suspend action that fetches a card's Mir Pay data and turns the encrypted card data into an
 * enrollment intent through the Mir Pay client held in the view model state. The intent is emitted
 * as an OpenIntent side effect. A missing client, a MirConnectionException or a null intent ends
 * in a logged error and a ShowError side effect instead. A failed fetch is reported to analytics,
 * logged and shown as an error. In each case that returns normally, the startTokenization flag is
 * then cleared.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.content.Intent
import com.ekassir.mirpaysdk.client.MirConnectionException
import com.yandex.bank.core.utils.text.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.logException
import ru.yandex.mobile.gasstations.R

private class StartMirPayTokenization(
    private val model: CardDetailsViewModel,
    private val cardId: String,
    private val deviceId: String,
    private val walletId: String
) : suspend () -> Unit {

    override suspend fun invoke() {
        val result = model.cardDetailsInteractor.getCardMirData(
            cardId = cardId,
            deviceId = deviceId,
            walletId = walletId,
            frontendLogger = model
        )

        result.fold(
            onSuccess = { mirCardEntity ->
                withContext(Dispatchers.IO) {
                    val tokenizer = model.mirPayTokenizer
                    val client = model.state.mirPayState.client
                    val encryptedCardData = mirCardEntity.encryptedCardData
                    val enrollmentIntent: Intent? = if (client != null) {
                        try {
                            client.c(encryptedCardData)
                        } catch (e: MirConnectionException) {
                            // The exception goes to the tokenizer's error reporting and becomes
                            // null, which falls through to the error branch below.
                            tokenizer.reportError(tokenizer.analytics, e)
                            null
                        }
                    } else {
                        null
                    }

                    if (enrollmentIntent != null) {
                        model.emitSideEffect(CardDetailsViewModel.SideEffect.OpenIntent(enrollmentIntent))
                    } else {
                        model.logError(
                            message = "Mir Pay returned enrollmentIntent = null when trying to tokenize",
                            error = null
                        )
                        model.emitSideEffect(
                            CardDetailsViewModel.SideEffect.ShowError(Text.Resource(R.string.bank_sdk_card_mir_pay_internal_error))
                        )
                    }
                }
            },
            onFailure = {
                model.analyticsReporter.report("getCardMirData failed: $it")
            }
        )

        // This runs after fold's onFailure, so a failed fetch is reported to analytics and also
        // logged, with an error shown.
        result.onFailure {
            logException("Exception during startMirPayTokenization() in CardDetailsViewModel", it)
            model.emitSideEffect(
                CardDetailsViewModel.SideEffect.ShowError(
                    Text.Resource(R.string.bank_sdk_card_mir_pay_internal_error)
                )
            )
        }

        model.state = model.state.copy(
            mirPayState = model.state.mirPayState.copy(
                startTokenization = false
            )
        )
    }
}
