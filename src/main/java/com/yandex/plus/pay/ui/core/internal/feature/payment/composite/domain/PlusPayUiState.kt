package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

/** The family-invite step's analytics. */
internal fun interface PlusPayUiState {
    fun trackFamilyInviteError(message: String)
}
