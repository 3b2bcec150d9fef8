package com.yandex.bank.sdk.di

import com.yandex.bank.feature.main.internal.data.network.MainScreenApi
import com.yandex.bank.feature.main.internal.data.network.ProductScreenRepository
import com.yandex.bank.feature.main.internal.domain.DeviceInfoDtoProvider
import com.yandex.bank.feature.main.internal.domain.GetMainScreenDataInteractor
import mainscreen.MainOffersDataProvider
import nfc.NfcInfo

/** The products screen's graph: the user's products from the server, asked with this device's details and NFC. */
internal class MainComponent(sdkComponent: SdkComponent) {

    val mainScreenDataInteractor = GetMainScreenDataInteractor(
        ProductScreenRepository(
            sdkComponent.retrofit.create(MainScreenApi::class.java),
            DeviceInfoDtoProvider(MainOffersDataProvider(sdkComponent.context)),
            NfcInfo(sdkComponent.context)
        )
    )
}
