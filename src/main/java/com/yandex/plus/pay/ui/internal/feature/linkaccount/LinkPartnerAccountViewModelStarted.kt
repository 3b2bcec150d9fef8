package com.yandex.plus.pay.ui.internal.feature.linkaccount

import linkaccount.LinkPartnerAccountViewModel

// Cancels the job when no partner link screen matches the redirect URL.
internal suspend fun LinkPartnerAccountViewModel.checkPartnerRedirectAfterStart() {
    interactor.markScreenStarted(arguments.config.id)
    // An empty screen list also cancels the job.
    interactor.getPartnerLinkScreens()
        .let { screens -> screens.any { it.partnerRedirectUrl == arguments.redirectUrl } }
        .let { isRedirectedScreenInSegment -> if (!isRedirectedScreenInSegment) job.cancel() }
}
