/*
 * Parcelable arguments for the debit result screen, which the fragment reads through
 * getScreenParams. undefinedResultPage supplies the FAILED state shown when two-factor
 * confirmation is cancelled or unreadable.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.Me2MeResultPageEntity
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class Me2MeDebitResultScreenParams(
    val permissionRequestId: String,
    val agreementId: String,
    val resultLoaderPage: Me2MeResultPageEntity,
    val undefinedResultPage: Me2MeResultPageEntity,
    val phoneNumber: String
) : ScreenParams
