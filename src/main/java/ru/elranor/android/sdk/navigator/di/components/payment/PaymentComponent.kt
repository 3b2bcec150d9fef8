/*
 * Lazily builds the payment screen's graph. On first read of the Lazy, the activity's intent
 * supplies external environment data, screen params and account to a PaymentModule, which is built
 * together with the activity.
 */
package ru.elranor.android.sdk.navigator.di.components.payment

import payment.DaggerPaymentComponent
import ru.elranor.android.sdk.navigator.di.components.payment.PaymentComponent
import ru.elranor.android.sdk.navigator.di.modules.payment.PaymentModule
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity

/**
 * Computed only once; later reads reuse the same component.
 */
internal fun PaymentActivity.buildPaymentComponent(): Lazy<PaymentComponent> = lazy {
    DaggerPaymentComponent
        .builder()
        .module(
            PaymentModule.Builder()
                .externalEnvironmentData(PaymentActivity.getExternalData(intent))
                .paymentParams(PaymentActivity.getScreenParams(intent))
                .account(PaymentActivity.getAccount(intent))
                .activity(this)
                .build()
        )
        .build()
}
