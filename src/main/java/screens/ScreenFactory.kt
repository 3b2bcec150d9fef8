package screens

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionScreenParams
import com.yandex.bank.feature.qr.payments.internal.screens.result.presentation.QrPaymentsResultScreenParams
import screenparams.QrPaymentScreenParams

/** The QR payment screens that a read code leads to. */
internal interface ScreenFactory {
    fun toScreen(params: QrPaymentScreenParams): Screen

    fun subscriptionScreen(params: QrPaymentsSubscriptionScreenParams): Screen

    fun createResultScreen(params: QrPaymentsResultScreenParams): Screen

    /** A payment that needs no check is confirmed on its result screen. */
    fun createConfirmationScreen(params: QrPaymentsResultScreenParams): Screen = createResultScreen(params)
}
