/*
 * Passes each URI to the fragment's deeplink resolver and returns the resolver's Boolean answer.
 */
package com.yandex.bank.feature.main.internal.screens.sbpAccount

import android.net.Uri

internal class SbpAccountInfoDeeplinkHandler(
    private val fragment: SbpAccountInfoFragment,
) : (Uri) -> Boolean {
    override fun invoke(uri: Uri): Boolean {
        return fragment.deeplinkResolver.resolve(uri)
    }
}
