/*
 * Builds a new content placeholder view on the fragment's context each time it is invoked.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import placeholder.ContentPlaceholderView

private class BottomSheetContentPlaceholderView(
    private val fragment: ReplenishFragment
) : () -> Any {

    override fun invoke(): Any {
        return ContentPlaceholderView(fragment.requireContext())
    }
}
