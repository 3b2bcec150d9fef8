package com.yandex.bank.feature.deeplink.api

import android.os.Parcelable

/**
 * What a [Deeplink] leads to; the SDK's DeeplinkAction is the sealed set of them.
 */
interface BaseDeeplinkAction : Parcelable
