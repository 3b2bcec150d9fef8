package mappers

import amountstate.QrPaymentsAmountState
import statemappers.toResultScreenParams

/** The payment and display settings a QR payment is confirmed with: the SDK configures none. */
internal object QrPaymentsFeatureConfig {
    fun paymentSettings(): Unit? = null
    fun displaySettings(): Unit? = null
}

/** A payment paid without the server's check: the result screen confirms it with no check id. */
internal fun toConfirmationParams(state: QrPaymentsAmountState, paymentSettings: Unit?, displaySettings: Unit?, paymentId: String?) =
    toResultScreenParams(state, state.qrcLink, state.qrcScanId, paymentId)
