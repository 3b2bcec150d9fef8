package com.yandex.plus.pay.internal.feature.offers

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import offers.PlusPayOffersService
import offersapi.OffersInteractor

/** The offers service over the offers interactor. */
internal class PlusPayOffersServiceImpl(
    private val offersApi: OffersInteractor,
    private val logger: Logger,
    private val traceProvider: () -> PaymentTrace,
) : PlusPayOffersService
