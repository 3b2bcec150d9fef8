/*
 * Reports whether a URI is consumed by the screen, returning true only when the view model's URI
 * handler answers Handled.
 */
package com.yandex.bank.feature.internal.screens

import android.net.Uri
import bs.UriHandleResult

internal class MerchantsUriFilter(private val fragment: MerchantsFragment) : (Uri) -> Boolean {
    override fun invoke(uri: Uri): Boolean {
        val model: MerchantsViewModel = fragment.viewModel;
        return model.merchantsDependencies.uriHandler().handle(uri) is UriHandleResult.Handled
    }
}
