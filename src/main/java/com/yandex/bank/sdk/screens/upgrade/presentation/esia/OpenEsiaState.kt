package com.yandex.bank.sdk.screens.upgrade.presentation.esia

/** The ESIA screen: opening the identification page, or the error that stopped it. */
internal data class OpenEsiaState(val exception: Throwable? = null)

internal data class OpenEsiaViewState(val isError: Boolean)
