/*
 * Inflates the placeholder skeleton layout for the account-info screen from the fragment's
 * context.
 */
package com.yandex.bank.feature.main.internal.screens.sbpAccount

import android.view.View
import ru.yandex.mobile.gasstations.R

internal class SbpAccountInfoSkeletonFactory(
    private val fragment: SbpAccountInfoFragment,
) : () -> View {
    override fun invoke(): View {
        return View.inflate(
            fragment.context,
            R.layout.bank_sdk_screen_sbp_account_info_skeleton,
            null,
        )
    }
}
