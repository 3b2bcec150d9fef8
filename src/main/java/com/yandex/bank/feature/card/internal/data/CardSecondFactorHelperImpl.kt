/*
 * Carries the result of a card screen's second-factor check back as a Parcelable bundle entry
 * under RESULT_KEY, and builds the NavigationCommand that opens the check from the request type's
 * key, title and phone.
 */
package com.yandex.bank.feature.card.internal.data

import android.os.Bundle
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import navigation.NavigationCommand

/** Card screens' second-factor requests; the check's result comes back in a bundle under [RESULT_KEY]. */
internal object CardSecondFactorHelperImpl : CardSecondFactorHelper {

    /**
     * CardSecondFactorInteractor writes under this same key, so both sides depend on it.
     */
    const val RESULT_KEY = "SECOND_FACTOR_RESULT"

    /**
     * A bundle without the key parses as Cancel, which is the same result getCancelResult writes.
     */
    @Suppress("DEPRECATION")
    override fun parseSecondFactorResult(bundle: Bundle): CardSecondFactorHelper.SecondFactorResult =
        bundle.getParcelable(RESULT_KEY) ?: CardSecondFactorHelper.SecondFactorResult.Cancel

    override fun createSecondFactorRequest(title: Text, phone: String, requestType: CardSecondFactorHelper.Request) =
        NavigationCommand(requestType.key, title, phone)
}
