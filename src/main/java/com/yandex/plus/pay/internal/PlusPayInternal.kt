/*
 * Extends the public pay entry point with the internal services that the SDK's own parts reach
 * through it, from offers and payment to user, family and experiments, plus its config. Brand type
 * and SDK version come through fun interfaces, so a lambda can supply each one.
 */
package com.yandex.plus.pay.internal

import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.pay.PlusPay
import balance.BalanceService
import mailing.PlusPayMailingAdsAgreementService
import tarifficator.PlusPayTarifficatorService
import com.yandex.plus.pay.internal.feature.payment.PlusTarifficatorService
import experiments.ExperimentsManager
import googlestore.PlusPayGoogleStoreService
import offers.PlusPayOffersService
import partners.PlusPayLinkPartnerAccountsService
import payinternal.PlusPayInternalConfig
import contacts.ContactsApi
import tarifficatoranalytics.TarifficatorEventsAnalytics
import family.PlusPayFamilyService
import upsale.PlusPayUpsaleService
import userdomain.PlusPayUserService

/** What the pay SDK tells its own parts beside the public [PlusPay]. */
public interface PlusPayInternal : PlusPay {

    /**
     * Two tarifficator entries exist side by side: this one from the tarifficator package, and
     * [tarifficatorServiceInternal] from the payment feature.
     */
    public val tarifficatorService: PlusPayTarifficatorService

    public val mailingAdsAgreementService: PlusPayMailingAdsAgreementService

    public val plusPointsBalanceService: BalanceService

    public val upsaleService: PlusPayUpsaleService

    public val offersService: PlusPayOffersService

    public val googleStoreService: PlusPayGoogleStoreService

    public val tarifficatorServiceInternal: PlusTarifficatorService

    public val userService: PlusPayUserService

    public val familyService: PlusPayFamilyService

    public val collectContactsService: ContactsApi

    public val linkPartnerAccountsService: PlusPayLinkPartnerAccountsService

    public val tarifficatorAnalyticsService: TarifficatorEventsAnalytics

    public val experimentsManager: ExperimentsManager

    public val config: PlusPayInternalConfig

    public fun brandInfo(): BrandInfo

    public fun sdkInfo(): SdkInfo

    public fun interface BrandInfo {
        public fun getBrandType(): PlusSdkBrandType
    }

    public fun interface SdkInfo {
        public fun getSdkVersion(): String
    }
}
