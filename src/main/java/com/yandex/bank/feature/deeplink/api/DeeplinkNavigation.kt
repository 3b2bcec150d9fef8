/*
 * Closed set of parcelable navigation modes a Deeplink requests; Deeplink defaults to Add.
 */
package com.yandex.bank.feature.deeplink.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface DeeplinkNavigation : Parcelable {

    @Parcelize
    object Add : DeeplinkNavigation

    @Parcelize
    object Replace : DeeplinkNavigation

    @Parcelize
    object ReplaceRoot : DeeplinkNavigation
}
