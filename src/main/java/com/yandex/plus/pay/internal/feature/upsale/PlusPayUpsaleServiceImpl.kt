package com.yandex.plus.pay.internal.feature.upsale

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import upsale.PlusPayUpsaleService

/** The upsale service over the media billing backend's operations and family offers. */
internal class PlusPayUpsaleServiceImpl(
    private val operationsApi: ExternalMediaBillingApi,
    private val familyOffersApi: ExternalMediaBillingApi,
    private val logger: Logger,
) : PlusPayUpsaleService
