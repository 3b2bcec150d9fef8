/*
 * Ignores its Boolean argument, cancels the view model's unbindJob when one exists, then navigates
 * back through its router.
 */
package com.yandex.bank.feature.main.internal.screens.sbpAccount

internal class SbpAccountInfoRender5Action(
    private val fragment: SbpAccountInfoFragment,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        val vm = SbpAccountInfoFragment.viewModelOf(fragment)
        vm.unbindJob?.cancel(null)
        vm.router.back()
    }

}
