/*
 * Callable passed to the hold repeater that lowers the tank size by one order step.
 */
package ru.elranor.android.sdk.navigator.view.views.tanksizechanger

internal class TankSizeChangerViewModelOnMinusHold(
    private val model: TankSizeChangerViewModel,
) : () -> Unit {
    override fun invoke() = model.changeTankSize(-model.args.orderRangeItem.step)
}
