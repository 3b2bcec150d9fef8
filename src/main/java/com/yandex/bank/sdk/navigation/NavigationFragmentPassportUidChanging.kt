/*
 * Suspends while collecting the SDK passport UID flow, passing each UID to a PassportUidCollector
 * for this fragment.
 */
package com.yandex.bank.sdk.navigation

import com.yandex.bank.sdk.api.YandexBankSdk

internal suspend fun NavigationFragment.observeUserPassportUidChanging() {
    YandexBankSdk
        .daggerSdkComponent
        .passportComponent()
        .passportUidFlow()
        .collect(PassportUidCollector(this))
}
