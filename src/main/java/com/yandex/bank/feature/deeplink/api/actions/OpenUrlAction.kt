package com.yandex.bank.feature.deeplink.api.actions

import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import kotlinx.parcelize.Parcelize

/** Opens [url] outside the SDK, in the app that takes it. */
@Parcelize
data class OpenUrlAction(val url: String) : BaseDeeplinkAction
