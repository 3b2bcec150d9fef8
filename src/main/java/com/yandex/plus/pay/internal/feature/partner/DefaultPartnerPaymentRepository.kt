/*
 * Implements PartnerPaymentRepository by keeping the locale provider, reporter and logger, plus a
 * mapper built from the reporter and logger.
 */
package com.yandex.plus.pay.internal.feature.partner

import com.yandex.plus.pay.internal.analytics.PayReporter
import com.yandex.plus.pay.internal.network.PlusPayApiProvider
import mg0.LocaleProvider
import qm0.PartnerPaymentMapper
import com.yandex.plus.core.analytics.logging.Logger
import vm0.PartnerPaymentRepository

internal class DefaultPartnerPaymentRepository(
    apiProvider: PlusPayApiProvider,
    private val localeProvider: LocaleProvider,
    private val reporter: PayReporter,
    private val logger: Logger
) : PartnerPaymentRepository {

    /**
     * The field holds a Lazy, so the mapper is only constructed when its value is first read.
     */
    private val mapper = lazy { PartnerPaymentMapper(reporter, logger, 1) }

}
