/*
 * Ignores its Boolean argument and calls close() on the view model taken from the fragment.
 */
package com.yandex.bank.feature.main.internal.screens.sbpAccount

internal class SbpAccountInfoRender1Action(
    private val fragment: SbpAccountInfoFragment,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        SbpAccountInfoFragment.viewModelOf(fragment).close()
    }

}
