package com.yandex.passport.internal.sloth

import android.content.Context

/**
 * The texts of the terms a web sign-in page shows: the SDK's own, or the ones the application gives in
 * [customStrings]; a taxi application ([isTaxi]) gets the taxi terms' page.
 */
internal class SlothEulaSupport(val context: Context, val customStrings: Map<TextKey, String> = emptyMap(), val isTaxi: Boolean = false) {

    /** A text the page may ask for, by the name it asks with. */
    enum class TextKey(val key: String) {
        RegFormat("regFormat"),
        UserAgreementText("userAgreementText"),
        PrivacyPolicyText("privacyPolicyText"),
        TaxiAgreementText("taxiAgreementText");

        companion object {
            val mapping: Map<String, TextKey> = values().associateBy { it.key }
        }
    }
}
