/*
 * Koin definition that builds SelectPaymentMethodInteractorImpl from the ActivityBinder, the
 * PaymentMethodsFacade and a Logger; ActivityBinder is also injected into
 * ContactsCollectionRepositoryImpl.
 */
package com.yandex.plus.pay.ui.core.internal.di

import activitybinding.ActivityBinder
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout.SelectPaymentMethodInteractorImpl
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.definition.Definition
import paymentmethods.PaymentMethodsFacade

internal val SelectPaymentMethodInteractorDefinition: Definition<SelectPaymentMethodInteractorImpl> = {
    SelectPaymentMethodInteractorImpl(
        get<ActivityBinder>(),
        get<PaymentMethodsFacade>(),
        get<Logger>()
    )
}
