package mailing

import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement

/** The user's advertising-mail consent kept by the pay SDK's backend. */
public interface PlusPayMailingAdsAgreementService {
    public suspend fun load(): PlusPayMailingAdsAgreement?

    public suspend fun save(agreement: PlusPayMailingAdsAgreement?)
}
