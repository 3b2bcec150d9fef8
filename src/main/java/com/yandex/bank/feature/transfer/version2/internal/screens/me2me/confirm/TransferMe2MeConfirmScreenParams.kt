package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

/** The pull that another bank of the user's asks for, named by the link's [permissionRequestId]. */
@Parcelize
internal data class TransferMe2MeConfirmScreenParams(val permissionRequestId: String) : ScreenParams
