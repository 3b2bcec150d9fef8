/*
 * Holds the collaborators for an OperatorRepository implementation: a locale provider, a logger,
 * an optional external media billing API, diagnostics and an IO dispatcher.
 */
package com.yandex.plus.pay.internal.feature.operator

import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import cv0.OperatorRepository
import j8.OperatorApiModelsMapper
import kotlinx.coroutines.CoroutineDispatcher
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.bank.core.utils.outcome.PlusPurchaseState
import xt0.SubscriptionsApiDiagnostic

internal class RestOperatorPaymentRepository(
    private val localeProvider: PlusPurchaseState,
    private val logger: Logger,
    private val externalMediaBillingApi: ExternalMediaBillingApi?,
    private val subscriptionsApiDiagnostic: SubscriptionsApiDiagnostic,
    private val ioDispatcher: CoroutineDispatcher
) : OperatorRepository {

    /**
     * The mapper is created on first access and then reused by this repository instance.
     */
    private val mapper by lazy { OperatorApiModelsMapper() }
}
