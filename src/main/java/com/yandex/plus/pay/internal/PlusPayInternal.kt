package com.yandex.plus.pay.internal

import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.pay.PlusPay
import balance.BalanceService
import mailing.PlusPayMailingAdsAgreementService
import tarifficator.PlusPayTarifficatorService

/** What the pay SDK tells its own parts beside the public [PlusPay]. */
public interface PlusPayInternal : PlusPay {

    public val tarifficatorService: PlusPayTarifficatorService

    public val mailingAdsAgreementService: PlusPayMailingAdsAgreementService

    public val plusPointsBalanceService: BalanceService

    public fun brandInfo(): BrandInfo

    public fun sdkInfo(): SdkInfo

    public fun interface BrandInfo {
        public fun getBrandType(): PlusSdkBrandType
    }

    public fun interface SdkInfo {
        public fun getSdkVersion(): String
    }
}
