/*
 * Closed set of parcelable transition animations; Deeplink leaves it null unless one is chosen.
 */
package com.yandex.bank.feature.deeplink.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface DeeplinkNavigationAnimation : Parcelable {

    @Parcelize
    object None : DeeplinkNavigationAnimation

    @Parcelize
    object PopUp : DeeplinkNavigationAnimation

    @Parcelize
    object BottomUp : DeeplinkNavigationAnimation
}
