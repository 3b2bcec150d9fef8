package com.yandex.bank.feature.deeplink.api.actions

import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import kotlinx.parcelize.Parcelize

/** Opens the sheet of the SBP account [sbpAccountId] bound to the user's account. */
@Parcelize
data class SbpAccountInfo(val sbpAccountId: String) : BaseDeeplinkAction

/** Asks to unbind the SBP account whose sheet is shown; the sheet handles it itself. */
@Parcelize
object SbpAccountUnbind : BaseDeeplinkAction
