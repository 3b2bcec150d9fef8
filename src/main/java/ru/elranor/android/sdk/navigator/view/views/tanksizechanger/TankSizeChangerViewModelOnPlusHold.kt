/*
 * Callable passed to the hold repeater that raises the tank size by one order step.
 */
package ru.elranor.android.sdk.navigator.view.views.tanksizechanger

internal class TankSizeChangerViewModelOnPlusHold(
    private val model: TankSizeChangerViewModel,
) : () -> Unit {
    override fun invoke() = model.changeTankSize(model.args.orderRangeItem.step)
}
