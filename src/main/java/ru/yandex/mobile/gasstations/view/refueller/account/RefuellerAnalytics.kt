package ru.yandex.mobile.gasstations.view.refueller.account

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics

/** A screen of the refueller's cabinet that opened. */
internal fun Analytics.trackEvent(screen: String) =
    reportEvent(Constants.Event.Refuller, mapOf(Constants.EventKey.Open.rawValue to screen))
