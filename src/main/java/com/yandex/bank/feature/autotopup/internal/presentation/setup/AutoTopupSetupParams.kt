package com.yandex.bank.feature.autotopup.internal.presentation.setup

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.autotopup.api.AutoTopupType
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/** The auto top-up [autoTopupId] of the account [agreementId] to set up; a new one when it is null. */
@Parcelize
internal data class AutoTopupSetupParams(
    val agreementId: String?,
    val autoTopupId: String?,
    val type: AutoTopupType?,
    val amount: BigDecimal?,
    val threshold: BigDecimal?,
) : ScreenParams
