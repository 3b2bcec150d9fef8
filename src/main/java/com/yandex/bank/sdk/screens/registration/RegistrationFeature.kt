package com.yandex.bank.sdk.screens.registration

import navigation.Screen

/** The registration's screens: the one after the phone is confirmed. */
internal fun interface RegistrationFeature {
    fun createNextScreen(sourceId: String?, applicationId: String, isFromSupport: Boolean): Screen
}
