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
}
