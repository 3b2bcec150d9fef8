/*
 * Parcelable deeplink request: an action plus optional fallback deeplink, navigation mode (default
 * Add), animation, parsed Uri and source (default UNSPECIFIED).
 */
package com.yandex.bank.feature.deeplink.api

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Deeplink(
    val action: BaseDeeplinkAction,
    val fallback: Deeplink? = null,
    val navigation: DeeplinkNavigation = DeeplinkNavigation.Add,
    val navigationAnimation: DeeplinkNavigationAnimation? = null,
    val parsedUri: Uri? = null,
    val source: DeeplinkSource = DeeplinkSource.UNSPECIFIED
) : Parcelable
