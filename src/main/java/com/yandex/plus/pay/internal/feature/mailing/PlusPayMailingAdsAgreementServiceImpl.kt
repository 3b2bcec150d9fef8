/*
 * Delegates loading and saving the mailing-ads consent to another
 * PlusPayMailingAdsAgreementService.
 */
package com.yandex.plus.pay.internal.feature.mailing

import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement
import mailing.PlusPayMailingAdsAgreementService

/** The user's mailing consent as its api keeps it; each save is logged. */
internal class PlusPayMailingAdsAgreementServiceImpl(
    private val api: PlusPayMailingAdsAgreementService,
    private val logger: Logger,
) : PlusPayMailingAdsAgreementService {
    /**
     * Loads are not logged; a null from the api is returned unchanged.
     */
    override suspend fun load(): PlusPayMailingAdsAgreement? = api.load()

    override suspend fun save(agreement: PlusPayMailingAdsAgreement?) {
        // Interpolates this object's toString followed by ".save(". The log is written before the
        // api call, so a save that throws is still logged.
        logger.log(LogTag.SDK, "$this.save($agreement)")
        api.save(agreement)
    }
}
