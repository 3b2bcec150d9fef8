/*
 * On a ready Mir Pay connection, maps the card list returned by the connection through
 * toMirPayCard and stores the cards, the connection and a status value in mirPayState. It then
 * runs the cards-loaded handler.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.ekassir.mirpaysdk.client.a_2
import com.yandex.bank.feature.card.internal.mirpay.toMirPayCard

internal suspend fun CardDetailsViewModel.onMirPayConnectionReady(connection: a_2) {
    try {
        val cards = connection.b().map { it.toMirPayCard() }
        val installed = connection.a()

        setState(
            state.value.copy(
                mirPayState = state.value.mirPayState.copy(
                    allCards = cards,
                    connection = connection,
                    status = installed,
                )
            )
        )
        // Runs only after setState, so the handler sees the stored cards. A throw from the
        // connection skips the update; all errors are logged, not rethrown.
        onMirPayCardsLoaded()
    } catch (e: Exception) {
        logError("Error while getting allCards from MirPaySDK", e)
    }
}
