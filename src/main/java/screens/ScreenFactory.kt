package screens

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionScreenParams
import screenparams.QrPaymentScreenParams

/** The QR payment screens that a read code leads to. */
internal interface ScreenFactory {
    fun toScreen(params: QrPaymentScreenParams): Screen

    fun subscriptionScreen(params: QrPaymentsSubscriptionScreenParams): Screen
}
